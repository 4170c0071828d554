/*
 * Delivers a page of Feed items together with loadingMore and noMoreData flags.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.mvp.BaseView

interface UserSubExpView : BaseView {
    fun fetchDataSuccess(feeds: List<Feed>, loadingMore: Boolean, noMoreData: Boolean)
}
