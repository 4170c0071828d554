/*
 * Shows routine detail info; updateFeedList and updateGuideInfo carry no data with them.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.RoutineDetailInfo
import com.galvidex.springhalo.mvp.BaseView

interface RoutineDetailView : BaseView {
    fun updateRoutineInfo(detail: RoutineDetailInfo)
    fun updateFeedList()
    fun updateGuideInfo()
}
