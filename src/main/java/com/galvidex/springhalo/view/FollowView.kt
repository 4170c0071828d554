/*
 * Shows recommended users, appends further pages of them, and passes a Boolean saying whether a
 * follow exists.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.RecUser
import com.galvidex.springhalo.mvp.BaseView

interface FollowView : BaseView {
    fun updateUIRecUser(userList: List<RecUser>)
    fun loadMoreUser(userList: List<RecUser>)
    fun checkAndSyncFollowers(hasFollow: Boolean)
}
