/*
 * Grid layout manager whose scrolling can be switched off: while the flag is false both scroll
 * checks report false, otherwise the parent's own answer stands.
 */
package com.galvidex.springhalo.customview.manager

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class ScrollableGridLayoutManager(context: Context?, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    private var isEnableScroll = true

    override fun canScrollHorizontally(): Boolean {
        return isEnableScroll && super.canScrollHorizontally()
    }

    override fun canScrollVertically(): Boolean {
        return isEnableScroll && super.canScrollVertically()
    }

    /**
     * Returns this same manager so the call can be chained onto construction.
     */
    fun setEnableScroll(isEnable: Boolean): ScrollableGridLayoutManager {
        this.isEnableScroll = isEnable
        return this
    }

}
