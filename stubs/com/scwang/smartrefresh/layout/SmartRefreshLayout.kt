// Stand-in for SmartRefreshLayout 1.x (not served): the served 2.0.5 layout, taking the 1.x listeners.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.layout.listener.OnMultiListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

open class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs), RefreshLayout {

    /** The 2.x layout hands itself to its listeners; this class is also the 1.x RefreshLayout. */
    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout {
        setOnRefreshLoadMoreListener(listener?.let {
            object : com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
                override fun onRefresh(layout: com.scwang.smart.refresh.layout.api.RefreshLayout) =
                    it.onRefresh(layout as RefreshLayout)

                override fun onLoadMore(layout: com.scwang.smart.refresh.layout.api.RefreshLayout) =
                    it.onLoadMore(layout as RefreshLayout)
            }
        })
        return this
    }

    fun setOnMultiPurposeListener(listener: OnMultiListener?): RefreshLayout {
        setOnMultiListener(listener)
        return this
    }
}
