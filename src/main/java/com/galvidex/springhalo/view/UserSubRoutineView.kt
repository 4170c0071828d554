/*
 * Delivers two paged lists, routine feed infos and routine labels, each with loadingMore and
 * noMoreData flags; neither list has a failure callback.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.RoutineFeedInfo
import com.galvidex.springhalo.data.RoutineLabel
import com.galvidex.springhalo.mvp.BaseView

interface UserSubRoutineView : BaseView {

    fun fetchRoutineDataSuccess(feedInfos: List<RoutineFeedInfo>, loadingMore: Boolean, noMoreData: Boolean)


    fun fetchRoutineDataLabelListSuccess(labels: List<RoutineLabel>, loadingMore: Boolean, noMoreData: Boolean)

}
