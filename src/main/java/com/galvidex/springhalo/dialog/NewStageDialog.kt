/*
 * Non-cancelable dialog announcing a new stage. newInstance stores the stage text in the
 * arguments; onViewCreated shows it with a picture chosen by the current user's role and registers
 * on EventBus. A CloseDialog event dismisses it, and the confirm button posts a RefreshEvent
 * before dismissing. The EventBus registration made in onViewCreated is released in onDestroy.
 */
package com.galvidex.springhalo.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.fragment.CloseDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewStageDialog : BaseDialogFragment() {
    override val layout: Int
        get() = R.layout.new_stage_dialog_layout

    /**
     * Lets other screens close this dialog by posting CloseDialog while it is registered.
     */
    @Subscribe
    fun closeDialog(data: CloseDialog) {
        dismiss()
    }

    /**
     * Matches the register call in onViewCreated so the bus stops delivering CloseDialog to a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun newInstance(stageContent: String): NewStageDialog {
            val newStageDialog = NewStageDialog()
            val bundle = Bundle()
            bundle.putString("stage_str", stageContent)
            newStageDialog.arguments = bundle
            return newStageDialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        // Back presses and outside taps are ignored, so only the confirm button or a CloseDialog
        // event closes it.
        isCancelable = false
        holderView.findViewById<Button>(R.id.confirm_btn).setOnClickListener {
            // The RefreshEvent goes out before dismiss, so subscribers are notified even though
            // this dialog is closing.
            EventBus.getDefault().post(RefreshEvent())
            dismiss()
        }
        // Reads the argument newInstance wrote; if it is absent, toString() on null shows the text
        // "null".
        val stage = arguments?.get("stage_str")
        holderView.findViewById<TextView>(R.id.stage_info_tv).text = stage.toString()
        // Roles "1", "2" and "3" each get their own picture; any other role keeps whatever the
        // layout defines.
        when (UserManager.user.role) {
            "1" -> {
                holderView.findViewById<ImageView>(R.id.desc_image_iv)
                    .setImageResource(R.drawable.stage_desc_mother)
            }
            "2" -> {
                holderView.findViewById<ImageView>(R.id.desc_image_iv)
                    .setImageResource(R.drawable.stage_desc_father)
            }
            "3" -> {
                holderView.findViewById<ImageView>(R.id.desc_image_iv)
                    .setImageResource(R.drawable.stage_desc_relative)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
