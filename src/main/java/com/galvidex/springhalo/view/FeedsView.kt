/*
 * Replaces or appends pages of Feeds, shows load errors as a Throwable, and updates the list of
 * topic strings.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.mvp.BaseView

interface FeedsView : BaseView {
    /**
     * useCache defaults to false, so only callers passing cached data need to set it.
     */
    fun updateUI(feed: Feeds, useCache: Boolean = false)
    fun addMoreData(feed: Feeds)
    fun showFeedError(e: Throwable)
    fun updateTopic(topicList: List<String>)
}
