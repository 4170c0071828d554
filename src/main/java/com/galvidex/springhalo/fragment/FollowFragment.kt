/*
 * Shows either a list of recommended users, when the user follows nobody, or a two-column grid of
 * feed items, switching the RecyclerView's adapter and layout manager between the two. Every
 * refresh starts with FollowPresenter.getUserFollowers. checkAndSyncFollowers then asks
 * FeedsDataPresenter for the first feed page or FollowPresenter for the first batch of users, and
 * updateUI or updateUIRecUser rebuild the list. Later pages come from scrolling to the bottom or
 * from the BGA refresh layout, and loadNextPage uses the stored hasFollow to ask for the same kind
 * of list. The loadingMore and noMoreData flags gate paging, and EndLoadingMoreEvent and
 * HideLoading are posted on EventBus so loading indicators elsewhere can stop.
 */
package com.galvidex.springhalo.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.FeedsAdapter
import com.galvidex.springhalo.adapter.FollowAdapter
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.data.RecUser
import com.galvidex.springhalo.eventlistener.EndLoadingMoreEvent
import com.galvidex.springhalo.eventlistener.HideLoading
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.backToTop
import com.galvidex.springhalo.presenter.FeedsDataPresenter
import com.galvidex.springhalo.presenter.FollowPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.utils.MessageInfoUtils
import com.galvidex.springhalo.view.FeedsView
import com.galvidex.springhalo.view.FollowView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_follow.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/*
    这个界面分两种状态，一种是没有关注用户时的空状态，就显示推荐用户，一种是有关注就显示作品
 */
class FollowFragment : BaseFragment(), FollowView, FeedsView, BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Backing list of recommended users; followAdapter is built from it and is notified after each
     * change.
     */
    private val followUsers: MutableList<RecUser> = java.util.ArrayList()
    /**
     * Backing list of feed rows, shared with feedAdapter and ReportFragment; the scroll and click
     * handlers index into it by adapter position.
     */
    private val feedData: MutableList<IFeedType> = java.util.ArrayList()
    private var followAdapter = FollowAdapter(followUsers)
    private var feedAdapter = FeedsAdapter(feedData)
    /**
     * Tab id read from the fragment arguments in onCreate and passed to every feed request.
     */
    private var followTabId = ""

    private val followPresenter = FollowPresenter(this)
    private val feedsDataPresenter = FeedsDataPresenter(this)
    private var hasFollow = false

    /**
     * Set when a bottom-of-list scroll starts a page request and cleared in hideLoading, so
     * repeated onScrolled calls at the bottom send only one request.
     */
    private var loadingMore = false
    /**
     * Set when a page comes back empty and cleared when a non-empty page or a new list arrives;
     * while set, neither scrolling nor the refresh layout asks for more.
     */
    private var noMoreData = false

    override fun onNetDisconnected() {
    }

    override fun onNetConnected() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow
    }

    override fun initView() {
        // The check matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Starts as a plain list; updateUI swaps in a staggered grid when feeds are shown.
        follow_rv.layoutManager = LinearLayoutManager(activity)
        change_follow_recommend_tv.setOnClickListener { refreshData() }
        setupScrollListener()
    }

    override fun initData() {
        refreshData()
    }

    /*
        显示空的推荐用户界面
     */
    override fun updateUIRecUser(userList: List<RecUser>) {
        // follow_rv is null once the view is gone, so a late result changes nothing.
        follow_rv?.let {
            follow_rv.backToTop()
            // A new list can be paged again even if the previous list had run out.
            noMoreData = false
            guest_follow_title_group.visibility = View.VISIBLE
            followUsers.clear()
            followUsers.addAll(userList)
            // Shows empty_view_rr only after a full data-set change leaves no users, as
            // loadMoreUser triggers with notifyDataSetChanged.
            followAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    if (followUsers.size == 0) {
                        empty_view_rr?.visibility = View.VISIBLE
                    } else {
                        empty_view_rr?.visibility = View.GONE
                    }
                }
            })
            // Drops the feed click and long-click handlers set by updateUI, which read feedData
            // and do not apply to user rows.
            ItemClickSupport.removeFrom(follow_rv)
            follow_rv.layoutManager = LinearLayoutManager(context)
            follow_rv.adapter = followAdapter
            // Posted so listeners can end any load-more state left from the previous list.
            EventBus.getDefault().post(EndLoadingMoreEvent())
        }
    }

    override fun addMoreData(feed: Feeds) {
        // New rows start at the old size: with 20 items already shown, the first new item goes in
        // at index 20.
        if (feed.feeds.isNotEmpty()) {
            noMoreData = false
            val beforeSize = feedData.size
            feedData.addAll(feed.feeds)
            feedAdapter.notifyItemRangeInserted(beforeSize, feed.size)
            EventBus.getDefault().post(EndLoadingMoreEvent())
        } else {
            // An empty page stops paging until a refresh or a non-empty page resets the flag.
            noMoreData = true
            ToastUtils.showShort(R.string.no_loadmore_data)
            EventBus.getDefault().post(EndLoadingMoreEvent())
        }
    }

    override fun showFeedError(e: Throwable) {
    }

    override fun updateTopic(topicList: List<String>) {

    }

    override fun refreshData(refreshLayout: RefreshLayout?) {
        // Every refresh path in this fragment ends here: initData, the change button,
        // pull-to-refresh and a MessageInfo event.
        followPresenter.getUserFollowers(false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            LogUtils.i("关注Fragment 可见")
            // Runs each time the tab becomes visible.
            MessageInfoUtils.clearUnReadFollowerMessage()
        } else {
            LogUtils.i("关注Fragment 不可见")
        }
    }

    override fun checkAndSyncFollowers(hasFollow: Boolean) {
        // Stored so loadNextPage pages the same list that the refresh loaded.
        this.hasFollow = hasFollow
        if (hasFollow) {
            // false marks a first page. loadNextPage passes true. Pages hold 20 items.
            feedsDataPresenter.getFeedsData(followTabId, false, 20)
        } else {
            // false asks for the first batch; loadNextPage passes true for later ones.
            followPresenter.getRecommendFollowUser(false)
        }
    }

    override fun loadMoreUser(userList: List<RecUser>) {
        // Unlike addMoreData this notifies a full data-set change, which also runs the empty-view
        // observer.
        if (userList.isNotEmpty()) {
            noMoreData = false
            followUsers.addAll(userList)
            followAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(EndLoadingMoreEvent())
        } else {
            noMoreData = true
            ToastUtils.showShort(R.string.no_loadmore_data)
            EventBus.getDefault().post(EndLoadingMoreEvent())
        }
    }

    override fun showError(e: Throwable) {
        // Both app exception types carry a displayMessage; any other error is shown only when its
        // message is not null.
        when (e) {
            is ApiException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            is NetWorkException -> {
                ToastUtils.showShort(e.displayMessage)
            }
            else -> {
                e.message?.let {
                    ToastUtils.showShort(it)
                }
            }
        }
    }

    override fun hideLoading() {
        EventBus.getDefault().post(HideLoading())
        // Re-arms bottom-of-list paging once the presenter reports that loading is over.
        loadingMore = false
    }

    override fun showLoading() {
    }

    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        // follow_rv is null while no view exists, since menu visibility can change before the view
        // is created.
        if (visible && follow_rv != null) {
            follow_rv.backToTop()
        }
    }

    private fun setupScrollListener() {
        follow_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Image loads pause while the list moves and resume when it stops.
                context?.let { context ->
                    // 控制图片加载
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(context).resumeRequests()
                    } else {
                        Glide.with(context).pauseRequests()
                    }
                }
                // 上报完整可见的作品曝光
                val firstVisiblePositions = layoutManager?.findFirstCompletelyVisibleItemPositions(visiblePositions)
                firstVisiblePositions?.let { // 一屏显示时的 index 列表
                    // Each entry is the first fully visible position in one column, so one
                    // scroll-state change logs up to two items, e.g. positions 0 and 1 at the top.
                    for (i in firstVisiblePositions) {
                        // -1 marks a column with no fully visible item.
                        if (i != -1) {
                            val feed = feedData[i]
                            if (feed is Feed) {
                                // Types 1, 2 and 3 log the same impression; other types log
                                // nothing.
                                when (feed.type) {
                                    1 -> {
                                        FireLog.recordEvent(feed.id,
                                            feed.type.toString(), feed.channel,
                                            feed.tracker,
                                            null, null, null, null, null,
                                            LogAction.IMP)
                                    }
                                    2 -> {
                                        FireLog.recordEvent(feed.id,
                                            feed.type.toString(), feed.channel,
                                            feed.tracker,
                                            null, null, null, null, null,
                                            LogAction.IMP)
                                    }
                                    3 -> {
                                        FireLog.recordEvent(feed.id,
                                            feed.type.toString(), feed.channel,
                                            feed.tracker,
                                            null, null, null, null, null,
                                            LogAction.IMP)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // at the bottom.
                if (!recyclerView.canScrollVertically(1) && !loadingMore && !noMoreData) {
                    loadingMore = true
                    loadNextPage()
                }
            }
        })
    }

    /**
     * One slot per column of the two-column grid; findFirstCompletelyVisibleItemPositions fills it
     * on each scroll-state change.
     */
    private val visiblePositions = intArrayOf(0, 1)
    /**
     * Assigned only in updateUI, so it stays null until feeds are first shown and the impression
     * scan does nothing before then.
     */
    private var layoutManager: StaggeredGridLayoutManager? = null

    override fun updateUI(feed: Feeds, useCache: Boolean) {
        follow_rv?.let {
            follow_rv.backToTop()
            noMoreData = false
            guest_follow_title_group.visibility = View.GONE
            // Two columns match the two slots of visiblePositions.
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            follow_rv.layoutManager = layoutManager
            feedData.clear()
            feedData.addAll(feed.feeds)
            feedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    if (feedData.size == 0) {
                        empty_view_rr.visibility = View.VISIBLE
                    } else {
                        empty_view_rr.visibility = View.GONE
                    }
                }
            })
            follow_rv.adapter = feedAdapter
            // Posted so any load-more state from the previous list ends.
            EventBus.getDefault().post(EndLoadingMoreEvent())
            // 点击与长按事件
            ItemClickSupport
                .addTo(follow_rv)
                .setOnItemClickListener { recyclerView, position, view ->
                    if (feedData[position] !is Feed) {
                        return@setOnItemClickListener
                    }
                    val feed = feedData[position] as Feed
                    var itemType: String
                    // Type 1 opens the video player, 2 rich text and 3 a web view with the feed
                    // link; the matching ItemType value is logged for the click.
                    when (feed.type) {
                        1 -> {
                            itemType = ItemType.VIDEO.value
                            val intent = Intent(activity, VideoPlayerActivity::class.java)
                            intent.putExtra("id", feed.id)
                            intent.putExtra("list_type", 4)
                            startActivity(intent)
                        }
                        2 -> {
                            itemType = ItemType.RICH_TEXT.value
                            RichTextActivity.openActivity(requireContext(), feed.id)
                        }
                        3 -> {
                            itemType = ItemType.ACTIVITY.value
                            WebViewActivity.showActivity(context, feed.link, "活动", false, false, false, null,
                                null, null, false, false, false, false)
                        }
                        else -> {
                            // Unknown types open nothing but are still logged with an empty item
                            // type.
                            itemType = ""
                        }
                    }
                    FireLog.recordEvent(feed.id, itemType, feed.channel, feed.tracker,
                        null, null, null, null, null, LogAction.CLK)
                }.setOnItemLongClickListener { recyclerView, position, v ->
                    when (feedData[position]) {
                        is Feed -> {
                            val feed = feedData[position] as Feed
                            // ReportFragment gets the shared list and adapter, and setRemoveIndex
                            // gives it the pressed position.
                            if (feedAdapter.itemCount != 0) {
                                val fragment = ReportFragment(feedData, feedAdapter, "default_tab_2", feed.tracker)
                                fragment.setRemoveIndex(position)
                                fragment.show(fragmentManager!!, "un_like")
                                FireLog.recordEvent(feed.id, ItemType.VIDEO.value,
                                    feed.channel, feed.listTraceId, null, null, null,
                                    null, null, LogAction.DISLIKE)
                            }
                        }
                    }
                    // true marks the long press as consumed, for every row type.
                    true
                }
        }
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // false tells BGARefreshLayout that no load started; the event is still posted so
        // listeners end their loading state.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to an empty id when the argument is missing.
            val tabId = it.getString(FOLLOW_TAB_ID, "")
            followTabId = tabId
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in initView.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * EventBus calls this on the posting thread by default; a followRecommend of 0 leaves the
     * screen unchanged, while 1 or more reloads it.
     */
    @Subscribe
    fun onMessageInfoReceived(data: MessageInfo) {
        if (data.followRecommend > 0) {
            refreshData()
        }
    }

    /*
        加载更多：有关注时加载作品，否则加载推荐用户
     */
    private fun loadNextPage() {
        // Follows the same branch as checkAndSyncFollowers, but with true to ask for a further
        // page.
        if (hasFollow) {
            feedsDataPresenter.getFeedsData(followTabId, true, 20)
        } else {
            followPresenter.getRecommendFollowUser(true)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(id: String) =
            FollowFragment().apply {
                arguments = Bundle().apply {
                    // Stored under FOLLOW_TAB_ID so onCreate can read it back into followTabId.
                    putString(FOLLOW_TAB_ID, id)
                }
            }
    }
}
