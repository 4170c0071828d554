/*
 * Shows a bottom dialog where the user types a top-level comment on a doc or a reply to a comment,
 * and sends it through SentCommentPresenter. newInstance packs the target ids into arguments,
 * onCreate reads them back, and onViewCreated restores the saved draft, wires the send button and
 * enforces a 140-character limit. The presenter reports back through the SendCommentView methods
 * (commentSending, sendCommentFail, sendCommentSuccess, showError), which toggle the send button
 * or close the dialog. The EventBus registration made in onViewCreated and the keyboard listener
 * made in onCreate are both undone in onDestroy, which also saves the current text as a draft and
 * broadcasts it as a CommentDraft.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.CommentDraft
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.eventlistener.AddCommentEvent
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.presenter.SentCommentPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.SendCommentView
import com.pixplicity.easyprefs.library.Prefs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BottomEditTextFragment : BottomDialog(), SendCommentView {

    companion object {
        /**
         * Every value goes into the bundle under the keys from BottomEditTextFragmentKt, and
         * onCreate reads them back; only isSubComment has no default.
         */
        fun newInstance(
                doc: String = "",
                isSubComment: Boolean,
                parentCommentId :String = "",
                sameLevelId:String = "",
                tracker:String = "",
                parentCommentUserName:String = ""

                ): BottomEditTextFragment {
            val fragment = BottomEditTextFragment()
            val bundle = Bundle().apply {
                putString(JING_YAN_ID, doc)
                putBoolean(IS_SUBCOMMENT, isSubComment)
                putString(PARENT_COMMENT_ID, parentCommentId)
                putString(SAME_LEVEL_COMMENT_ID, sameLevelId)
                putString(TRACKER, tracker)
                putString(PARENT_USER_NAME, parentCommentUserName)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
    //一级评论或二级评论
    private var isSubComment = false
    /**
     * The presenter gets this fragment as its view and answers through the SendCommentView
     * overrides below.
     */
    val presenter = SentCommentPresenter(this)
    private var docId = ""
    private var sameLevelId = ""
    private var parentCommentId = ""
    private var parentUserName =""
    private var tracker =""
    override fun getLayout() = R.layout.fragment_bottom_edit_text

    /**
     * dismissAllowingStateLoss lets the dismissal go through even after the host state has been
     * saved, so closing from a keyboard or network callback does not throw.
     */
    private fun closeSelf() {
        dismissAllowingStateLoss()
        dialog?.dismiss()
    }

    /**
     * Disabling send while a request is in flight stops a second tap from posting the same text
     * twice; sendCommentFail turns it back on.
     */
    override fun commentSending() {
        holderView.findViewById<TextView>(R.id.send_comment)?.apply {
            isEnabled = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCommentEvent(data: AddCommentEvent){
        // The quest dialog appears only when the event carries a result and the
        // "key_first_add_comment_shown" flag is still false.
        data.result?.let { result ->
            if(!Prefs.getBoolean("key_first_add_comment_shown", false)){
                val questAlertDialog = QuestAlertDialog.newInstance(ScoreDialogType.ADD_COMMENT,result.points)
                questAlertDialog.show(requireFragmentManager(), "tag_quest_dialog")
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any missing key falls back to an empty string, or to false for isSubComment.
        arguments?.let {
            docId = it.getString(JING_YAN_ID, "")
            isSubComment = it.getBoolean(IS_SUBCOMMENT, false)
            sameLevelId = it.getString(SAME_LEVEL_COMMENT_ID, "")
            parentCommentId = it.getString(PARENT_COMMENT_ID, "")
            parentUserName = it.getString(PARENT_USER_NAME,"")
            tracker = it.getString(TRACKER,"")
        }
        if (dialog != null) {
            dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        // The dialog closes when the keyboard height drops to 100dp or less, for example to 0 when
        // the user hides the keyboard. The listener is attached to the activity window, so
        // onDestroy must remove it.
        KeyboardUtils.registerSoftInputChangedListener(requireActivity().window, object : KeyboardUtils.OnSoftInputChangedListener{
            override fun onSoftInputChanged(height: Int) {
                if (height <= ConvertUtils.dp2px(100f)) {
                    closeSelf()
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // After a successful send the field was already cleared, so this stores an empty draft;
        // otherwise the unsent text survives for the next dialog.
        Prefs.putString("comment_draft", holderView.findViewById<EditText>(R.id.editText)?.text.toString())
        holderView.findViewById<EditText>(R.id.editText)?.setText("")
        // The draft is read back from Prefs and sent with the ids, so subscribers know which doc
        // or comment it belongs to.
        EventBus.getDefault().post(CommentDraft(isSubComment,parentCommentId,sameLevelId,Prefs.getString("comment_draft",""),docId,tracker))
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().window)
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must stay paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)

        // The draft key is fixed, so the same saved text is restored whichever doc or comment the
        // dialog opens for.
        val draftStr = Prefs.getString("comment_draft","")

        if(parentUserName.isNotEmpty()){
            holderView.findViewById<EditText>(R.id.editText)?.apply {
                hint = "回复@$parentUserName"
            }
        }

        if(!StringUtils.isEmpty(draftStr)){
            holderView.findViewById<EditText>(R.id.editText)?.apply {
                setText(draftStr)
            }
        }

        // Guests go to login and users without a bound phone go to phone binding; neither case
        // sends anything.
        holderView.findViewById<TextView>(R.id.send_comment)?.setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(requireContext())
                    return
                }
                if (Utils.needBindCell()) {
                    Utils.gotoBindPhonePage(requireContext())
                    return
                }
                // A reply sends parentCommentId and sameLevelId, while a top-level comment sends
                // only docId; in both cases the text is trimmed first.
                if (isSubComment) {
                    presenter.sendSubComment(
                        parentCommentId,
                        holderView.findViewById<EditText>(R.id.editText)?.text.toString().trim(),sameLevelId
                    )
                }else{
                    presenter.sendComment(docId, holderView.findViewById<EditText>(R.id.editText)?.text.toString().trim())
                }
            }
        })
        holderView.findViewById<EditText>(R.id.editText)?.apply {
            // The send button is enabled only while the raw text is non-empty.
            addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                    p0 ?: return
                    holderView.findViewById<TextView>(R.id.send_comment)?.apply {
                        isEnabled = p0.isNotEmpty()
                    }
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            })
        }

        holderView.findViewById<EditText>(R.id.editText)?.setShowSoftInputOnFocus(true)

        holderView.findViewById<EditText>(R.id.editText)?.requestFocus()
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.
        SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        // Comments are capped at 140 characters
        holderView.findViewById<EditText>(R.id.editText)?.addTextChangedListener(object: TextWatcher{
            // The length check uses the trimmed text but cuts the raw text: 141 letters become the
            // first 140, with the cursor at 140 and a toast. The setText call fires this method
            // again at 140 characters, which passes, so it does not loop.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val inputText = s.toString()
                if (inputText.trim().length > 140) {
                    holderView.findViewById<EditText>(R.id.editText)?.setText(s?.toString()?.substring(0, 140))
                    holderView.findViewById<EditText>(R.id.editText)?.setSelection(140)
                    ToastUtils.showShort(getString(R.string.comment_input_limit_hint))
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })

        // An event is logged each time the view is created, keyed by tracker and docId.
        FireLog.recordEvent(channel = LogChannel.EXP_DETAIL.value, tracker = tracker, action = LogAction.COMMENT, itemId = docId)
    }



    /**
     * Does nothing; disabling the send button in commentSending is the only in-progress feedback.
     */
    override fun showLoading() {

    }

    /**
     * Turns the button back on so the user can retry with the same text.
     */
    override fun sendCommentFail() {
        holderView.findViewById<TextView>(R.id.send_comment)?.apply {
            isEnabled = true
        }
    }

    /**
     * The field is cleared and the draft removed before closing, so the draft that onDestroy saves
     * is empty. Three events are then posted for other screens, and only VideoReply carries docId.
     */
    override fun sendCommentSuccess() {
        holderView.findViewById<EditText>(R.id.editText)?.apply {
            setText("")
        }
        Prefs.remove("comment_draft")
        closeSelf()
        EventBus.getDefault().post(RichTextReply())
        EventBus.getDefault().post(VideoReply(docId))
        EventBus.getDefault().post(RefreshCommentData())
    }

    /**
     * ApiException and NetWorkException show their displayMessage; any other error shows a toast
     * only when its message is non-null.
     */
    override fun showError(e: Throwable) {
        when(e){
            is ApiException->{
                ToastUtils.showShort(e.displayMessage)
            }
            is NetWorkException->{
                ToastUtils.showShort(e.displayMessage)
            }
            else-> {
                e.message?.let { ToastUtils.showShort(it) }
            }
        }
    }

    /**
     * Does nothing, matching showLoading.
     */
    override fun hideLoading() {

    }

    /**
     * Only delegates; cleanup happens in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
