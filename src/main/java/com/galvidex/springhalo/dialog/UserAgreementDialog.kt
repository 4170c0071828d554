/*
 * Presents a non-cancelable agreement dialog whose title and scrollable body come from arguments
 * set by newInstance, with two links that open the user agreement and privacy pages in
 * WebViewActivity. Cancel and confirm go to an optional OnActionListener, attached by chaining
 * setOnActionListener, and fall back to dismissing when none is set. From view creation until
 * onDestroy, it listens on the default EventBus and dismisses itself on a CloseDialog event.
 */
package com.galvidex.springhalo.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.customview.ScrollTextView
import com.galvidex.springhalo.fragment.CloseDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * These top-level keys are where newInstance stores, and onViewCreated reads, the title and the
 * content.
 */
const val DIALOG_TITLE = "dialog_title"
const val DIALOG_CONTENT = "dialog_content"

class UserAgreementDialog : BaseDialogFragment() {

    /**
     * Receives button presses in place of dismissal, so the implementer decides whether and when
     * the dialog closes.
     */
    interface OnActionListener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * Stays null until setOnActionListener is called. Until then, either button just dismisses the dialog.
     */
    private var actionListener:OnActionListener? = null

    @Subscribe
    fun closeDialog(data : CloseDialog) {
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // Back presses and outside taps cannot close the dialog. With a listener set, neither button
        // dismisses it, so only the listener or a CloseDialog event ends it.
        isCancelable = false
        val arg = arguments
        holderView.findViewById<TextView>(R.id.title_tv).text =arg?.getString(DIALOG_TITLE).orEmpty()
        holderView.findViewById<ScrollTextView>(R.id.message_tv).text = arg?.getString(DIALOG_CONTENT).orEmpty()
        holderView.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            // The listener methods return Unit, which is non-null, so the elvis branch runs only
            // when no listener is set.
            actionListener?.onCancel() ?: dismiss()
        }
        holderView.findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            actionListener?.onConfirm() ?: dismiss()
        }
        // Each link text opens a fixed web page, titled from a string resource.
        holderView.findViewById<TextView>(R.id.user_agreement_tv).setOnClickListener {
            WebViewActivity.showActivity(requireContext(),"https://h5.app.example/src/views/userAgreement.html",  getString(R.string.user_agreement_name_str))
        }
        holderView.findViewById<TextView>(R.id.and_tv).setOnClickListener {
            WebViewActivity.showActivity(requireContext(),"https://h5.app.example/src/views/userPrivacy.html", getString(R.string.privacy_name_str))
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance before showing. The listener lives
     * only in a field, not in the arguments, so a dialog the system recreates starts without one.
     */
    fun setOnActionListener(listener: OnActionListener) : UserAgreementDialog {
        this.actionListener = listener
        return this
    }

    override val layout = R.layout.app_dialog_layout

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * 传递参数，并创建实例
         * @param title
         * @param content
         * @return Fragment
         */
        fun newInstance(title:String,content:String?): UserAgreementDialog {
            val fragment = UserAgreementDialog()
            val bundle = Bundle()
            bundle.putString(DIALOG_TITLE,title)
            bundle.putString(DIALOG_CONTENT, content)
            fragment.arguments = bundle
            return fragment
        }
    }

}
