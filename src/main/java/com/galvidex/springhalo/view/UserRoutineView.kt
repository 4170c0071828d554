/*
 * Handles the user routine view: the calendar comes with the requestDate string it was fetched
 * for, along with the user's routine data. The paged user list reports noMoreData on success or an
 * untyped error on failure.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.Calendar
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.data.UserRoutine
import com.galvidex.springhalo.mvp.BaseView

interface UserRoutineView: BaseView {

    fun fetchRoutineCalendarSuccess(calendar: Calendar,requestDate: String)

    fun fetchRoutineDataSuccess(userRoutine: UserRoutine)

    fun fetchRoutineUserListSuccess(feeds: RoutineFeeds, noMoreData: Boolean)

    fun fetchRoutineUserListFailed(error: Any)

}
