// Stand-in for the Aliyun little-video demo's PagerLayoutManager (not served): a vertical LinearLayoutManager
// that snaps one page at a time (PagerSnapHelper) and tells its listener when the first page is laid out and,
// when a scroll settles on another page, which page was left and which is selected.
package com.aliyun.apsara.alivclittlevideo.view.video.videolist

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class PagerLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    interface OnViewPagerListener {
        fun onInitComplete()

        /** isNext: the page was left for the one after it. */
        fun onPageRelease(isNext: Boolean, position: Int)

        /** isLast: the selected page is the last one; isPullDown: it lies before the page that was left. */
        fun onPageSelected(position: Int, isLast: Boolean, isPullDown: Boolean)
    }

    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    private var currentPosition = RecyclerView.NO_POSITION
    private var initialised = false

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        if (view.onFlingListener == null) snapHelper.attachToRecyclerView(view)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        if (!initialised && childCount > 0) {
            initialised = true
            currentPosition = getPosition(getChildAt(0)!!)
            listener?.onInitComplete()
        }
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state != RecyclerView.SCROLL_STATE_IDLE) return
        val position = snapHelper.findSnapView(this)?.let { getPosition(it) } ?: return
        if (position == currentPosition) return
        val previous = currentPosition
        currentPosition = position
        if (previous != RecyclerView.NO_POSITION) listener?.onPageRelease(position > previous, previous)
        listener?.onPageSelected(position, position == itemCount - 1, position < previous)
    }

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(position)
        currentPosition = position
    }
}
