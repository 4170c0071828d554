/*
 * Replaces the video list on refresh, or appends VideoExp items when more are loaded.
 */
package com.galvidex.springhalo.view

import com.galvidex.springhalo.data.VideoExp
import com.galvidex.springhalo.mvp.BaseView

interface VideoPlayView : BaseView {

    fun onRefreshVideoData(data : List<VideoExp>)

    fun onLoadMoreVideo(data : List<VideoExp>)

}
