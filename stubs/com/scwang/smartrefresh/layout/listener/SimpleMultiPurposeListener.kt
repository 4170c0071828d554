// Stand-in for SmartRefreshLayout 1.x (not served): a 2.0.5 OnMultiListener that hands on to the 1.x callbacks.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnMultiListener
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader as Header2
import com.scwang.smart.refresh.layout.api.RefreshLayout as Layout2

open class SimpleMultiPurposeListener : OnMultiListener {
    open fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {}
    open fun onRefresh(refreshLayout: RefreshLayout) {}
    open fun onLoadMore(refreshLayout: RefreshLayout) {}

    /**
     * A 2.x header that is not also a 1.x RefreshHeader reaches the 1.x callback as null.
     */
    final override fun onHeaderMoving(header: Header2, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) =
        onHeaderMoving(header as? RefreshHeader, isDragging, percent, offset, headerHeight, maxDragHeight)

    /**
     * This cast, and the one on the next line, throw ClassCastException unless the layout also
     * implements the 1.x RefreshLayout, as this stub's SmartRefreshLayout does.
     */
    final override fun onRefresh(refreshLayout: Layout2) = onRefresh(refreshLayout as RefreshLayout)
    final override fun onLoadMore(refreshLayout: Layout2) = onLoadMore(refreshLayout as RefreshLayout)

    override fun onHeaderReleased(header: Header2, headerHeight: Int, maxDragHeight: Int) {}
    override fun onHeaderStartAnimator(header: Header2, headerHeight: Int, maxDragHeight: Int) {}
    override fun onHeaderFinish(header: Header2, success: Boolean) {}
    override fun onFooterMoving(footer: RefreshFooter, isDragging: Boolean, percent: Float, offset: Int, footerHeight: Int, maxDragHeight: Int) {}
    override fun onFooterReleased(footer: RefreshFooter, footerHeight: Int, maxDragHeight: Int) {}
    override fun onFooterStartAnimator(footer: RefreshFooter, footerHeight: Int, maxDragHeight: Int) {}
    override fun onFooterFinish(footer: RefreshFooter, success: Boolean) {}
    override fun onStateChanged(refreshLayout: Layout2, oldState: RefreshState, newState: RefreshState) {}
}
