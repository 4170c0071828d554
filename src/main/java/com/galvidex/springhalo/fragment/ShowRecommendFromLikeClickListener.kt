/*
 * Click listener for the action button of the empty likes screen on one's own profile; each tap
 * posts IndexExpSwitch with IndexTabId.RECOMMEND on the default EventBus.
 */
package com.galvidex.springhalo.fragment

import android.view.View

import com.galvidex.springhalo.IndexTabId
import com.galvidex.springhalo.eventlistener.IndexExpSwitch

import org.greenrobot.eventbus.EventBus

object ShowRecommendFromLikeClickListener:View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(IndexExpSwitch(IndexTabId.RECOMMEND))
    }
}
