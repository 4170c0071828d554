/*
 * Shows a routine's title, intro, requirement, rule and cover image in a dialog, all read from the
 * arguments Bundle that newInstance fills. onViewCreated fills the views once and subscribes the
 * dialog to the default EventBus, so a posted CloseDialog event dismisses it until onDestroy
 * removes the subscription. Tapping the cancel icon or the root layout also dismisses it.
 */
package com.galvidex.springhalo.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galvidex.springhalo.R
import com.galvidex.springhalo.fragment.CloseDialog
import com.galvidex.springhalo.utils.GlideUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RoutineIntroDetailDialog : BaseDialogFragment() {

    /**
     * EventBus calls this for each CloseDialog posted while the dialog is registered, so one post
     * closes every registered dialog with such a subscriber.
     */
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
        holderView.findViewById<ImageView>(R.id.cancel_iv).setOnClickListener {
            dismiss()
        }
        // Tapping the root layout closes the dialog too, so the cancel icon is not the only way
        // out.
        holderView.findViewById<ConstraintLayout>(R.id.root_view).setOnClickListener {
            dismiss()
        }
        val arg = arguments
        // A missing value shows as an empty field. A null title shows as "打卡".
        holderView.findViewById<TextView>(R.id.title_tv).text =arg?.getString("routine_title")
            .orEmpty() + "打卡"
        holderView.findViewById<TextView>(R.id.routine_intro_tv).text =arg?.getString("routine_intro").orEmpty()
        holderView.findViewById<TextView>(R.id.routine_require_tv).text = arg?.getString("routine_requirement").orEmpty()
        holderView.findViewById<TextView>(R.id.routine_rule_tv).text = arg?.getString("routine_rule").orEmpty()
        // The cover value is read untyped and turned into text with toString, so when no URL was
        // passed the loader receives the text "null".
        GlideUtil.loadImage(context,arg?.get("cover_url").toString(),imageView = holderView.findViewById(R.id.routine_cover_iv))
    }

    override val layout = R.layout.routine_intro_detail_dialog

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * 传递参数，并创建实例
         * @param routineId
         * @return Fragment
         */
        fun newInstance(routineId:String,routineTitle:String?,routineIntro:String?,routineRequirement:String?,routineRule:String?,coverUrl:String?): RoutineIntroDetailDialog {
            val fragment = RoutineIntroDetailDialog()
            val bundle = Bundle()
            bundle.putString("routine_id",routineId)
            bundle.putString("routine_title",routineTitle)
            bundle.putString("routine_intro",routineIntro)
            bundle.putString("routine_requirement",routineRequirement)
            bundle.putString("routine_rule",routineRule)
            bundle.putString("cover_url",coverUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

}
