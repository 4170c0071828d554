/*
 * The user page has two paged lists, feeds and activities. Each list has a first-page update and a
 * load-more append.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.ActList
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.mvp.BaseView

interface UserFeedsView : BaseView {

    fun updateFeed(feed: Feeds)
    fun updateUserAct(feed: ActList)

    fun loadMoreFeed(feed: Feeds)
    fun loadMoreAct(feed: ActList)

}
