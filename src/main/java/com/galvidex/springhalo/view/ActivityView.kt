/*
 * Replaces or appends lists of activity events on the view, and updates a single event that may be
 * null.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.mvp.BaseView

interface ActivityView : BaseView {
    fun updateUI(actList: List<ActivityEvent>)
    fun addMoreData(actList: List<ActivityEvent>)
    fun updateActivity(act: ActivityEvent?)
}
