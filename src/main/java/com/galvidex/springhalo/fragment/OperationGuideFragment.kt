/*
 * Shows an operation guide inside a bottom dialog. newInstance packs its options into the
 * arguments Bundle, and onCreate reads them back into fields. onViewCreated then applies the
 * background, wires the tap handlers and fills the guide text. Every dismissal goes through
 * onDismiss, which marks the guide type as read and notifies the listener.
 */
package com.galvidex.springhalo.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ColorUtils
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.GuideInfo
import com.galvidex.springhalo.dialog.BottomDialog
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.prepareSpanString

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bundle keys written by newInstance and read back by onCreate, so both sides must use the same
 * constant.
 */
const val TRANSPARENT_BG = "transparent_bg"
const val GUIDE_TYPE = "guide_type"
const val GUIDE_INFO = "guide_info"
class OperationGuideFragment : BottomDialog(){
    private var transparentBg:Boolean = false
    private var guideType: GuideType = GuideType.PUBLISH_POST
    private var guideInfo:GuideInfo? = null
    private var onMenuClickListener: OnMenuClickListener? = null
    private var timerJob: Job? = null
    interface OnMenuClickListener{
        fun onClose()
    }

    /**
     * Returns this so the call can be chained after newInstance. The listener is kept only in this
     * field, not in the arguments Bundle.
     */
    fun setOnMenuClickListener(listener:OnMenuClickListener): OperationGuideFragment {
        this.onMenuClickListener = listener
        return this
    }

    /**
     * Both the root container and the publish button close the dialog, so a tap almost anywhere
     * ends the guide.
     */
    private fun setupClickListeners() {
        requireView().findViewById<RelativeLayout>(R.id.root_container).setOnClickListener{
            dismissGuide()
        }
        requireView().findViewById<ImageButton>(R.id.publish_ib).setOnClickListener{
            dismissGuide()
        }
    }



    private fun dismissGuide() {
        dismiss()
    }

    /**
     * Counts elapsedMillis up to 60*1000 in steps of 1000 on a Default-dispatcher coroutine, so it
     * finishes after 60 passes. The Job is kept in timerJob.
     */
    fun startGuideTimer(){
        var elapsedMillis = 0
        timerJob = GlobalScope.launch(Dispatchers.Default) {
            val countDownMillis = 60*1000
            while (elapsedMillis < countDownMillis){
                elapsedMillis+=1000
            }
        }
    }

    private fun initData(){
        // Returns early when the fragment is not attached, because the lookup below needs a view.
        if(!isAdded){
            return
        }
        // Only PUBLISH_POST fills text. With a null guideInfo, the bubble keeps its text from the
        // layout.
        when(guideType){
            GuideType.PUBLISH_POST->{
                guideInfo?.let {
                    it.prepareSpanString(guideType, requireView().findViewById<BubbleTextView>(R.id.publish_guide_tv))
                }
            }
            else -> {}
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(transparentBg:Boolean = false,guideType:GuideType = GuideType.PUBLISH_POST,guideInfo:GuideInfo? = null) =
            OperationGuideFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(TRANSPARENT_BG,transparentBg)
                    putSerializable(GUIDE_TYPE,guideType)
                    // The key is left out when guideInfo is null, so onCreate leaves the field
                    // null.
                    guideInfo?.let {
                        putSerializable(GUIDE_INFO,guideInfo)
                    }
                }
            }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let{
            transparentBg = it.getBoolean(TRANSPARENT_BG,false)
            // Relies on newInstance always putting GUIDE_TYPE. If arguments is null, the default
            // PUBLISH_POST stays.
            guideType = it.getSerializable(GUIDE_TYPE) as GuideType
            it.getSerializable(GUIDE_INFO)?.let { info ->
                guideInfo = info as GuideInfo
            }
        }
    }

    override fun getLayout() = R.layout.publish_guide_fragment_layout



    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every way of closing the dialog, so each dismissal marks the type read and
        // calls onClose once.
        GuideUtil.markAsRead(guideType)
        onMenuClickListener?.onClose()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.root_container).let {
            // The background is replaced only when the flag is set; otherwise the layout's own
            // background stays.
            if (transparentBg) {
                it.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
            }
        }
        setupClickListeners()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
