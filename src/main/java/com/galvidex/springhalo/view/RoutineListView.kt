/*
 * The hottest and newest routine lists each report either success or failure. Success comes with a
 * page of RoutineFeeds plus loadingMore and noMoreData flags, and failure comes with an untyped
 * error.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.mvp.BaseView

interface RoutineListView : BaseView {
    fun fetchRoutineHottestSuccess(feeds: RoutineFeeds,loadingMore: Boolean , noMoreData: Boolean)
    fun fetchRoutineHottestFailed(error: Any)
    fun fetchRoutineNewestSuccess(feeds: RoutineFeeds,loadingMore: Boolean , noMoreData: Boolean)
    fun fetchRoutineNewestFailed(error: Any)
}
