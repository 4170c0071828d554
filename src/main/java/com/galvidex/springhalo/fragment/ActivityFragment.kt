/*
 * Shows a paged list of ActivityEvent items that ActivityPresenter loads. getDataAct(false)
 * refreshes the list and updateUI replaces it, while getDataAct(true) fetches the next page and
 * addMoreData appends it. A next page is requested by scrolling to the bottom or by the refresh
 * layout's load-more callback. The loadingMore and noMoreData flags gate these requests. EventBus
 * events announce when a refresh or a load-more ends. A click opens the item in a web view and
 * logs a click, and scrolling logs impressions of the first visible item.
 */
package com.galvidex.springhalo.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.ActivityAdapter
import com.galvidex.springhalo.data.ActivityEvent
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.EndLoadingMoreEvent
import com.galvidex.springhalo.eventlistener.EndRefreshingEvent
import com.galvidex.springhalo.eventlistener.HideLoading
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.backToTop
import com.galvidex.springhalo.presenter.ActivityPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.utils.WebUtil
import com.galvidex.springhalo.view.ActivityView
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.fragment_activity.*

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

/**
 * 活动Tab容器页面类
 */

class ActivityFragment : BaseFragment(), ActivityView, BGARefreshLayout.BGARefreshLayoutDelegate {

    companion object {
        @JvmStatic
        fun newInstance() = ActivityFragment()
    }

    /**
     * True while a next-page request is running. loadNextPage sets it and only hideLoading clears
     * it, which stops onScrolled from requesting again.
     */
    var loadingMore = false

    private fun loadNextPage() {
        loadingMore = true
        presenter.getDataAct(true)
    }

    /**
     * Set when a page comes back empty, and it blocks page loads until updateUI clears it.
     */
    var noMoreData = false

    var activities: MutableList<ActivityEvent> = ArrayList()

    /**
     * An empty page ends paging with a toast, and any other page is appended. Both paths post
     * EndLoadingMoreEvent.
     */
    override fun addMoreData(actList: List<ActivityEvent>) {
        if (actList.isEmpty()) {
            noMoreData = true
            ToastUtils.showShort(R.string.no_loadmore_data)
            EventBus.getDefault().post(EndLoadingMoreEvent())
            return
        }
        noMoreData = false

        activities.addAll(actList)
        adapter.notifyDataSetChanged()

        EventBus.getDefault().post(EndLoadingMoreEvent())
    }

    override fun hideLoading() {
        EventBus.getDefault().post(HideLoading())
        loadingMore = false
    }

    /**
     * Initializers run in declaration order, so the adapter gets the already created activities
     * list that updateUI and addMoreData later change.
     */
    val adapter = ActivityAdapter(activities, 0)

    override fun initData() {
        ItemClickSupport.addTo(recycler_act).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                //使用WebView加载页面
                val webUrl = activities[position].link + "?page=${1}&share=0&access_token=${UserManager.user.access_token}&refresh_token=${UserManager.user.refresh_token}&userId=${UserManager.user.id}&platform=2&stage=1&activityId=${activities[position].id}&role=${if (UserManager.user.isGuest) 0 else 1}"
                // The link gets a query string with page 1, the user's tokens and id, the activity
                // id, and role 0 for a guest or 1 otherwise. It then goes through
                // WebUtil.getHybridPageUrl.
                WebViewActivity.showActivity(
                        context,
                        url = WebUtil.getHybridPageUrl(webUrl),
                        title = activities[position].title
                )

                // Each click is logged as a CLK event for that item.
                FireLog.recordEvent(
                    itemId = activities[position].id,
                    itemType = ItemType.ACTIVITY.value,
                    channel = activities[position].channel,
                    tracker = activities[position].tracker,
                    action = LogAction.CLK
                )
            }
        })
    }

    override fun initView() {
        // Only onChanged is handled, which both update paths trigger through notifyDataSetChanged.
        // The empty view shows when the list holds no items.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (activities.size == 0) {
                    empty_view_rr?.visibility = View.VISIBLE
                } else {
                    empty_view_rr?.visibility = View.GONE
                }
            }
        })
        recycler_act.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        recycler_act.adapter = adapter

        recycler_act.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Image requests pause while the list moves and resume once it settles.
                context?.let {
                    val glide = Glide.with(it)
                    if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                        glide.resumeRequests()
                    } else {
                        glide.pauseRequests()
                    }
                }
            }

            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 如果滑动到底部
                if (!recyclerView.canScrollVertically(1)) {
                    // canScrollVertically(1) is false at the bottom. The flags stop repeat
                    // requests while one is running or after the last page.
                    if (!loadingMore && !noMoreData) {
                        loadNextPage()
                    }
                }

                // The first visible item is logged as an IMP event on every scroll callback, so
                // one item can be recorded many times.
                val manager = recycler_act.layoutManager as LinearLayoutManager
                val first = manager.findFirstVisibleItemPosition()
                // 列表为空时没有可见项
                if (first >= 0) {
                    FireLog.recordEvent(
                        itemId = activities[first].id,
                        itemType = ItemType.ACTIVITY.value,
                        channel = activities[first].channel,
                        tracker = activities[first].tracker,
                        action = LogAction.IMP
                    )
                }
            }
        })

        // Requests the first page once the list is wired up.
        refreshData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_activity

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // The returned flag tells the layout whether a load was started.
        if (noMoreData) {
            LogUtils.i("没有更多可加载数据")
            EventBus.getDefault().post(EndLoadingMoreEvent())
            return false
        }
        loadNextPage()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Built during construction with this fragment as its view, so it exists before initView calls
     * refreshData.
     */
    val presenter: ActivityPresenter = ActivityPresenter(this)
    override fun refreshData(refreshLayout: RefreshLayout?) {
        // false asks for the first page, while loadNextPage passes true for the next one.
        presenter.getDataAct(false)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // A tab becoming visible jumps the list to the top, and the null check covers calls made
        // before the view exists.
        if (menuVisible) {
            if (recycler_act != null) recycler_act.backToTop()
        }
    }

    override fun showError(e: Throwable) {
        // Only the two app exceptions supply displayMessage. Other errors show their message, or
        // nothing if it is null.
        when (e) {
            is ApiException -> ToastUtils.showShort(e.displayMessage)
            is NetWorkException -> ToastUtils.showShort(e.displayMessage)
            else -> e.message?.let { ToastUtils.showShort(it) }
        }
    }

    override fun onNetConnected() {
    }

    override fun onNetDisconnected() {
    }

    override fun updateUI(actList: List<ActivityEvent>) {
        // A refresh replaces the list and clears noMoreData so paging can restart. loadingMore is
        // left to hideLoading.
        this.activities.clear()
        this.activities.addAll(actList)
        adapter.notifyDataSetChanged()

        noMoreData = false
        recycler_act.backToTop()
        EventBus.getDefault().post(EndRefreshingEvent())
    }

    override fun updateActivity(act: ActivityEvent?) {
    }

    override fun showLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
