/*
 * A pull-to-refresh header for BGARefreshLayout, made of a small spinner and a status line.
 * getRefreshHeaderView builds it once and caches it in the base class's mRefreshHeaderView. After
 * that, the state callbacks only toggle the spinner and swap the text: spinner shown while
 * refreshing, hidden otherwise. statusTv and progressBar are lateinit, so the state callbacks work
 * only after the header has been requested once.
 */
package com.galvidex.springhalo.customview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder
import com.blankj.utilcode.util.ConvertUtils
import com.galvidex.springhalo.R

/**
 * Pull-to-refresh header for BGARefreshLayout: a spinner shown while refreshing and a line of
 * text that follows the pull state. The header is built in code, so it needs no layout.
 */
class CustomRefreshViewHolder(context: Context, isLoadingMoreEnabled: Boolean) :
    BGARefreshViewHolder(context, isLoadingMoreEnabled) {

    private lateinit var statusTv: TextView
    private lateinit var progressBar: ProgressBar

    override fun getRefreshHeaderView(): View {
        // Built on the first call only; later calls return the same view.
        if (mRefreshHeaderView == null) {
            // 12 dp converted to pixels, used as top and bottom padding of the header.
            val padding = ConvertUtils.dp2px(12f)
            progressBar = ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall).apply {
                visibility = View.GONE
            }
            statusTv = TextView(mContext).apply {
                setTextColor(ContextCompat.getColor(mContext, R.color.text_6))
                textSize = 13f
                // A 6 dp gap between the spinner and the text.
                setPadding(ConvertUtils.dp2px(6f), 0, 0, 0)
                text = mContext.getString(R.string.pull_down_to_refresh)
            }
            mRefreshHeaderView = LinearLayout(mContext).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
                addView(progressBar)
                addView(statusTv)
            }
        }
        return mRefreshHeaderView
    }

    /**
     * Pull distance is ignored; the header does not scale or move with the finger.
     */
    override fun handleScale(scale: Float, moveYDistance: Int) {
    }

    override fun changeToIdle() {
    }

    override fun changeToPullDown() {
        progressBar.visibility = View.GONE
        statusTv.text = mContext.getString(R.string.pull_down_to_refresh)
    }

    override fun changeToReleaseRefresh() {
        progressBar.visibility = View.GONE
        statusTv.text = mContext.getString(R.string.release_to_refresh)
    }

    override fun changeToRefreshing() {
        progressBar.visibility = View.VISIBLE
        statusTv.text = mContext.getString(R.string.refreshing_please_wait)
    }

    override fun onEndRefreshing() {
        progressBar.visibility = View.GONE
        // The text is reset so the next pull starts from the pull-down prompt.
        statusTv.text = mContext.getString(R.string.pull_down_to_refresh)
    }
}
