/*
 * Shows a bottom sheet for one comment that offers either deletion or a report page, depending on
 * whether the signed-in user's id equals the comment author's id passed in. newInstance packs the
 * ids into the arguments bundle, onCreate reads them back into fields, and onCreateView picks
 * which of the two actions is visible and wires both. A successful delete toasts, notifies the
 * optional callback with the comment id, posts a DeleteComment event carrying the document id, and
 * dismisses the sheet.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Bundle key for the comment id; the other keys are string literals, and each must be spelled the
 * same in newInstance and onCreate.
 */
private const val COMMENT_ID = "param1"

/**
 * 删除屏蔽评论按钮
 */
class DeleteCommentFragment : BottomSheetDialogFragment() {
    /**
     * All four ids default to empty strings, and they keep those values when the fragment has no
     * arguments.
     */
    private var commentId: String = ""
    /**
     * Optional listener set through setCallBack; when it is null, a successful delete just skips
     * the notification.
     */
    private var callback: Callback? = null
    private var userId: String = ""
    private var tracker: String = ""
    private var docId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            commentId = it.getString(COMMENT_ID, "")
            userId = it.getString("user_id", "")
            // This key has to match the literal written in newInstance character for character, or
            // the value reads back as empty.
            tracker = it.getString("trakcer", "")
            docId = it.getString("id", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_delete_comment, container, false)
        // The author of the comment may delete it, everyone else may only report the user
        if (UserManager.getUser().id == userId) {
            // textView18 is the delete action and textView63 the report action, as the click
            // handlers below show; exactly one is visible.
            view.findViewById<TextView>(R.id.textView18).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textView63).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.textView18).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView63).visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.textView18).setOnClickListener {
            // The response is unwrapped by ResponseTransformer and threaded by SchedulerProvider,
            // so only a successful result reaches onNext and the UI work runs there.
            NetworkManager.request
                .deleteComment(commentId)
                .compose(ResponseTransformer.handleResult<Any>())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    // The sheet stays open on failure, so the user can tap delete again.
                    override fun onError(e: Throwable) {
                        ToastUtils.showShort("评论删除失败:${e.message}")
                    }

                    override fun onNext(t: Any) {
                        ToastUtils.showShort("评论删除成功")
                        // The callback runs before the event is posted and before dismiss, so
                        // listeners see the deletion while the sheet is still attached.
                        callback?.onDeleteSuccess(commentId)
                        EventBus.getDefault().post(DeleteComment(docId))
                        dismiss()
                    }

                    override fun onComplete() {

                    }

                    // The Disposable is not kept, so nothing in this class cancels the request
                    // when the sheet closes.
                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
        view.findViewById<TextView>(R.id.textView63).setOnClickListener {
            // The report page receives the author's userId as a query parameter. The context
            // passed is the fragment's current one.
            WebViewActivity.showActivity(
                context,
                "https://h5.app.example/src/views/contentReport-comment.html?userId=$userId",
                "举报用户"
            )
        }
        return view
    }


    /**
     * 设置接口
     */
    fun setCallBack(callBack: Callback) {
        // The callback is held only in a field and not in the arguments bundle.
        callback = callBack
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param commentId id of the comment to delete.
         * @return A new instance of fragment DeleteCommentFragment.
         */
        @JvmStatic
        fun newInstance(commentId: String, userId: String, mTracker: String = "", docId: String) =
            DeleteCommentFragment().apply {
                // These four keys are the ones onCreate reads; renaming one here without changing
                // it there yields an empty value.
                arguments = Bundle().apply {
                    putString(COMMENT_ID, commentId)
                    putString("user_id", userId)
                    putString("trakcer", mTracker)
                    putString("id", docId)
                }
            }
    }
}
