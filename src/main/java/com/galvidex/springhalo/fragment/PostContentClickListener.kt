/*
 * Click listener that ignores the clicked view and posts a new PostContent event on the default
 * EventBus.
 */
package com.galvidex.springhalo.fragment

import android.view.View

import com.galvidex.springhalo.eventlistener.PostContent

import org.greenrobot.eventbus.EventBus

object PostContentClickListener:View.OnClickListener {
    override fun onClick(v: View?) {
        EventBus.getDefault().post(PostContent())
    }

}
