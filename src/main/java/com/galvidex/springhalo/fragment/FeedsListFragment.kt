/*
 * Shows one feed category as a two-column staggered list and drives refresh, pagination, click
 * routing and exposure logging for it. FeedsDataPresenter fetches the data and calls back updateUI
 * for refreshes, which prepend new items, addMoreData for pages, which append, and showError or
 * showFeedError on failure. The single feeds list is shared with FeedsAdapter and ReportFragment,
 * so every mutation is followed by an adapter notify. EventBus runs in both directions: this
 * fragment receives refresh and like events and posts loading, refresh-end and toast events for
 * its host. The adapter and layout manager are created in initView and the category in initData,
 * so presenter callbacks rely on both having run.
 */
package com.galvidex.springhalo.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.galvidex.springhalo.IndexTabId
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.FeedsAdapter
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.Feeds
import com.galvidex.springhalo.data.IFeedType
import com.galvidex.springhalo.eventlistener.EndLoadingMoreEvent
import com.galvidex.springhalo.eventlistener.EndRefreshingEvent
import com.galvidex.springhalo.eventlistener.HideLoading
import com.galvidex.springhalo.eventlistener.LikeContentEvent
import com.galvidex.springhalo.eventlistener.MarkGuideAsRead
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.eventlistener.ShowRefreshToastEvent
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.backToTop
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.FeedsDataPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.ItemClickSupport
import com.galvidex.springhalo.view.FeedsView
import com.pixplicity.easyprefs.library.Prefs
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.feeds_list_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 是否显示按钮
 */

const val IS_SHOW_BTN = "button_show"

class FeedsListFragment : BaseFragment(), FeedsView,
    BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Stops duplicate load-more requests while scrolling. It is set in loadMoreFeeds and cleared
     * only in hideLoading.
     */
    private var loadingMore = false
    private val dataPresenter: FeedsDataPresenter = FeedsDataPresenter(this)
    /**
     * Assigned in initData from the arguments; any load before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCategory: String

    private lateinit var mFeedAdapter: FeedsAdapter

    /**
     * The same instance is handed to the adapter and to ReportFragment, so it is mutated in place
     * and never replaced.
     */
    private val feeds: MutableList<IFeedType> = arrayListOf()

    /**
     * Read from the arguments in initData and defaults to true.
     */
    var showButton = true

    //每列一个位置，用于查询完全可见的条目
    private val visibleItemPositions = intArrayOf(0, 1)

    private lateinit var mLayoutManager: StaggeredGridLayoutManager
    /**
     * Counts consecutive refreshes that returned nothing. updateUI uses it to choose the
     * empty-refresh text and resets it to 0 when a refresh brings items.
     */
    private var refreshWithoutUpdateCount: Int = 0
    /**
     * Set by an empty page in addMoreData and cleared by any successful refresh or page. While
     * set, the pull-up loader refuses to start.
     */
    private var noMoreData: Boolean = false

    /**
     * With no cached JSON under the per-category key, this fetches 20 items, using offset "-1"
     * only when the list is empty. Otherwise it prepends the cached feeds, redraws, and fetches
     * without passing an offset.
     */
    private fun loadCachedFeeds(){
        val cache = Prefs.getString(FeedsDataPresenter.KEY_HOME_FEED_LIST_PREFIX + mCategory, "")
        if(StringUtils.isEmpty(cache)){
            dataPresenter.getFeedsData(mCategory, false, 20, if (feeds.isEmpty()) "-1" else "")
        } else {
            val cachedFeeds = GsonUtils.fromJson(cache, Feeds::class.java)
            feeds.addAll(0, cachedFeeds.feeds)
            mFeedAdapter.notifyDataSetChanged()
            dataPresenter.getFeedsData(mCategory, false, 20)
        }

    }

    /**
     * The id of the last item is the pagination cursor. If the list is empty or ends with a
     * non-Feed item, nothing is requested and loadingMore stays false.
     */
    private fun loadMoreFeeds() {
        if (feeds.isNotEmpty()) {
            val lastFeed = feeds.last()
            if (lastFeed is Feed) {
                val lastFeedId = lastFeed.id

                mFeedAdapter.setRefreshingState(RefreshState.LOADING_MORE)
                loadingMore = true
                dataPresenter.getFeedsData(mCategory, true, 20, lastFeedId)
            }
        }
    }

    /**
     * An empty page marks the end of the list. loadingMore is not reset here but through
     * hideLoading.
     */
    override fun addMoreData(feed: Feeds) {
        if (feed.size == 0) {
            noMoreData = true
            ToastUtils.showShort(R.string.no_loadmore_data)
            EventBus.getDefault().post(EndLoadingMoreEvent())
            mFeedAdapter.setRefreshingState(RefreshState.NO_MORE_DATA)
            return
        }

        noMoreData = false

        // The size must be captured before addAll. For example, with 20 existing items and 20 new
        // ones, positions 20 to 39 are reported as inserted.
        val dataIndex = feeds.size

        feeds.addAll(feed.feeds)
        // A range insert does not trigger the onChanged observer set up in initView, so the empty
        // view is not re-evaluated here.
        mFeedAdapter.notifyItemRangeInserted(dataIndex, feed.feeds.size)

        //刷新状态置为刷新完成
        mFeedAdapter.setRefreshingState(RefreshState.LOADING_MORE_COMPLETE)

        EventBus.getDefault().post(EndLoadingMoreEvent())
    }

    @Subscribe
    fun backToTopList(data: RefreshEvent) {
        // Only the home and all-tab refresh types scroll this list; others are ignored. The view
        // is null-checked because the subscription outlives the view.
        when (data.type) {
            RefreshType.HOME_TAB, RefreshType.ALL_TAB -> {
                feed_list_rv?.backToTop(true)
            }
            else -> {

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.feeds_list_layout
    }

    override fun hideLoading() {
        // This is the only place loadingMore is cleared, so the presenter calling hideLoading is
        // what re-enables pagination.
        EventBus.getDefault().post(HideLoading())
        loadingMore = false
    }

    override fun initData() {
        // Without arguments nothing is loaded and mCategory stays uninitialized. The cached data
        // is requested before the network refresh.
        arguments?.let {
            mCategory = it.getString("list_category", "")
            showButton = it.getBoolean("button_show", true)
            dataPresenter.getCachedData(mCategory)
            refreshData()
        }

    }

    override fun initView() {

        // Registered here but unregistered in onDestroy, so events can arrive while no view
        // exists.
        EventBus.getDefault().register(this);

        mFeedAdapter = FeedsAdapter(feeds)

        mFeedAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only whole-data-set changes reach this, so the empty view and last-read marker
            // update after refreshes, likes and cache loads, not after page inserts.
            override fun onChanged() {
                super.onChanged()
                mFeedAdapter.refreshLastReadFeed()
                if (feeds.size == 0) {
                    empty_view_rr?.visibility = View.VISIBLE
                } else {
                    empty_view_rr?.visibility = View.GONE
                }
            }
        })

        //设置布局管理器
        mLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        feed_list_rv.layoutManager = mLayoutManager
        feed_list_rv.adapter = mFeedAdapter
        feed_list_rv.setItemViewCacheSize(50)
        feed_list_rv.isDrawingCacheEnabled = true

        feed_list_rv.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // This fires on every scroll step. At the bottom, loadingMore keeps it to one request
            // until hideLoading runs.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                //无法继续向下滚动且当前没有在加载时才加载更多
                if (!recyclerView.canScrollVertically(1) && !loadingMore) { // 1代表 向下, -1代表向上
                    loadMoreFeeds()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Image loading pauses during drags and flings and resumes only once scrolling is
                // idle.
                context?.let {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(it).resumeRequests()
                    } else {
                        Glide.with(it).pauseRequests()
                    }
                }

                //卡片曝光事件埋点
                //有多少item在屏幕上，就记录多少次记录
                //只记录完整展示出来的，没有完整展示出来的，不记录
                val into =
                    mLayoutManager.findFirstCompletelyVisibleItemPositions(visibleItemPositions)
                // Each column contributes one position. For example, [4, 5] logs an impression for
                // items 4 and 5. This runs on every scroll-state change, so a card resting on
                // screen can be logged more than once.
                for (i in into) {
                    if (i == -1) {    //完全没有展示出一个item则跳过本次循环，不做任何操作
                        continue
                    }

                    // The layout manager can report positions outside the list, for example right
                    // after a data change, so the bounds and type are rechecked.
                    if (i < feeds.size && feeds[i] is Feed) {
                        val feed = feeds[i] as Feed
                        FireLog.recordEvent(
                            feed.id,
                            feed.type.toString(),
                            feed.channel,
                            feed.tracker,
                            action = LogAction.IMP
                        )
                    }
                }
            }
        })

        ItemClickSupport.addTo(feed_list_rv)
            .setOnItemLongClickListener(object : ItemClickSupport.OnItemLongClickListener {
                override fun onItemLongClicked(
                    recyclerView: RecyclerView,
                    position: Int,
                    v: View
                ): Boolean {

                    if (position >= 0 && position < feeds.size && feeds[position] is Feed) {
                        val feed = feeds[position] as Feed

                        // The shared list, the adapter and the tapped position are all handed
                        // over, so the report sheet works on the same data this fragment shows.
                        val reportMenuFragment = ReportFragment(
                            feeds,
                            mFeedAdapter,
                            mCategory,
                            feed.tracker
                        )

                        reportMenuFragment.setRemoveIndex(position)

                        reportMenuFragment.show(
                            fragmentManager!!,
                            "dont_like"
                        )

                        // The dislike log passes listTraceId as its tracker, whereas the
                        // impression and click logs pass feed.tracker.
                        FireLog.recordEvent(
                            feed.id,
                            channel = feed.channel,
                            tracker = feed.listTraceId,
                            action = LogAction.DISLIKE
                        )
                    }

                    // This is posted for every long press, including positions that failed the
                    // check above.
                    EventBus.getDefault().post(MarkGuideAsRead())

                    return true
                }
            })
            .setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
                override fun onItemClicked(
                    recyclerView: RecyclerView,
                    position: Int,
                    v: View
                ) {
                    if (position >= 0 && position < feeds.size && feeds[position] is Feed) {
                        val feed = feeds[position] as Feed

                        // The row is marked as read before navigating away.
                        mFeedAdapter.markRecommendItemAsRead(
                            feed_list_rv.findViewHolderForAdapterPosition(
                                position
                            )
                        )

                        // Type 1 opens the video player, 2 the rich-text page and 3 the web page.
                        // Any other type opens nothing and logs nothing, but the guide is still
                        // marked as read.
                        when (feed.type) {
                            1 -> {
                                //启动视频详情页
                                val intent = Intent(activity, VideoPlayerActivity::class.java)
                                intent.putExtra("id", feed.id)

                                intent.putExtra("channel_from", mCategory)

                                // list_type is only added for the recommend and follow tabs; other
                                // categories start the player without it.
                                if(mCategory == IndexTabId.RECOMMEND.value){
                                    intent.putExtra("list_type", VideoListType.INDEX_RECOMMEND_POOL.value)
                                } else if(mCategory == IndexTabId.FOLLOW.value){
                                    intent.putExtra("list_type", VideoListType.INDEX_FOLLOW.value)
                                }

                                startActivity(intent)

                                FireLog.recordEvent(
                                    feed.id,
                                    ItemType.VIDEO.value,
                                    feed.channel,
                                    feed.tracker,
                                    action = LogAction.CLK
                                )
                            }

                            2 -> {

                                RichTextActivity.openActivity(
                                    requireContext(),
                                    feed.id,
                                    mCategory
                                )
                                FireLog.recordEvent(
                                    feed.id,
                                    ItemType.RICH_TEXT.value,
                                    feed.channel,
                                    feed.tracker,
                                    action = LogAction.CLK
                                )

                            }

                            3 -> {
                                // The web page receives only the feed id, with no category or list
                                // type.
                                val intent = Intent(activity, WebViewActivity::class.java)
                                intent.putExtra("id", feed.id)
                                startActivity(intent)

                                FireLog.recordEvent(
                                    feed.id,
                                    ItemType.ACTIVITY.value,
                                    feed.channel,
                                    feed.tracker,
                                    action = LogAction.CLK
                                )
                            }

                        }

                        EventBus.getDefault().post(MarkGuideAsRead())
                    }
                }
            })
    }

    override fun updateTopic(topicList: List<String>) {
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {

        // Returning false tells the refresh layout that no load began. The posted event lets the
        // host stop its loading indicator.
        if (noMoreData) {
            LogUtils.i("没有更多可加载数据");
            EventBus.getDefault().post(EndLoadingMoreEvent())
            return false
        }

        loadMoreFeeds()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    fun onFeedLikeEvent(data: LikeContentEvent) {

        // Only the first item with a matching documentId is updated. For example, liking an item
        // with enjoyedNum 10 sets it to 11. When useLocalStatus is true, the counts are left alone
        // but the list is still redrawn.
        val targetFeed = feeds.firstOrNull { it is Feed && it.id == data.documentId }
        targetFeed?.let {
            if(!data.useLocalStatus){
                val feed = it as Feed
                feed.enjoyed = data.isLiked
                if (data.isLiked) {
                    feed.enjoyedNum++
                } else {
                    feed.enjoyedNum--
                }
            }

            mFeedAdapter.notifyDataSetChanged()
        }
    }

    override fun refreshData(refreshLayout: RefreshLayout?) {
        val itemCount = feeds.size
        // "-1" is sent only when the list is empty, for the first load; later refreshes send an
        // empty offset.
        val offset = if (itemCount == 0) {
            "-1"
        } else {
            ""
        }

        dataPresenter.getFeedsData(mCategory, false, 20, offset)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The view may not exist yet when menu visibility changes, hence the null check. Each time
        // the tab becomes visible, the list returns to the top.
        if (menuVisible && feed_list_rv != null) {
            feed_list_rv.backToTop()
        }

    }

    override fun showError(e: Throwable) {
        // Only NetWorkException gets the no-network text; every other error shows the no-data
        // text.
        if(e is ApiException){
            EventBus.getDefault().post(ShowRefreshToastEvent(content = getString(R.string.pull_feed_no_data_toast)))
        } else if(e is NetWorkException){
            EventBus.getDefault().post(ShowRefreshToastEvent(content = getString(R.string.no_network_toast)))
        } else {
            EventBus.getDefault().post(ShowRefreshToastEvent(content = getString(R.string.pull_feed_no_data_toast)))
        }
        LogUtils.e(e)
    }

    override fun showFeedError(e: Throwable) {
        (activity as? BaseActivity<*,*>)?.let {
            if(e is ApiException){
                it.showSnackBarError(e.displayMessage)
            }
        }
    }

    override fun showLoading() {
    }

    override fun updateUI(feed: Feeds, useCache: Boolean) {

        //向顶部滚动列表
        //设置refreshWithoutUpdateCount的目的是标识是否加载到更新的内容了
        //刷新后无更新时的文案变化策略
        feed_list_rv.backToTop()

        // Any refresh response clears the end-of-list flag, so pagination can resume.
        noMoreData = false

        // An empty refresh skips EndRefreshingEvent and posts only the toast. Its counter starts
        // at 0, so refreshes 1 to 5 in a row get the first text and refresh 6 onward the second.
        if (feed.size == 0) {
            ContentHelper.removeLastReadFeedMark()
            mFeedAdapter.refreshLastReadFeed()

            if (refreshWithoutUpdateCount <= 4) {
                //连续刷新无更新的前几次
                EventBus.getDefault().post(
                    ShowRefreshToastEvent(
                        feed.size, "暂无更新，小编正在精选哦",
                        useCache
                    )

                )
            } else {
                EventBus.getDefault().post(
                    ShowRefreshToastEvent(
                        feed.size, "暂无更新，期待你的发布！",
                        useCache
                    )
                )
            }

            refreshWithoutUpdateCount++
            return
        }

        refreshWithoutUpdateCount = 0

        // This local list shadows the field, so this.feeds below refers to the displayed list.
        val feeds = feed.feeds

        if (this.feeds.isNotEmpty()) {
            // The id of the last item in the new batch is recorded only when older items exist.
            // For example, with 20 old and 10 new items, the marker sits at the 10th new item, the
            // boundary before the old ones.
            ContentHelper.recordLastReadFeed(feeds.last().id)
        }

        this.feeds.addAll(0, feed.feeds)
        // A full-set notify is used so the onChanged observer re-evaluates the empty view and the
        // last-read marker.
        mFeedAdapter.notifyDataSetChanged()

        EventBus.getDefault().post(
            ShowRefreshToastEvent(
                feed.size,
                getString(R.string.has_new_feed_content_toast, feed.size),
                useCache
            )
        )

        EventBus.getDefault().post(EndRefreshingEvent())
    }

    override fun onNetDisconnected() {
    }

    override fun onNetConnected() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(category: String, showBtn:Boolean = true) =
            FeedsListFragment().apply {
                // These keys are the ones initData reads; "button_show" is also the value of
                // IS_SHOW_BTN.
                arguments = Bundle().apply {
                    putString("list_category", category)
                    putBoolean("button_show", showBtn)
                }
            }
    }
}
