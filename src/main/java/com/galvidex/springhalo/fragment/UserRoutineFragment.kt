/*
 * Shows a paged feed of routine entries for one routine, fetching either the latest or the best
 * listing depending on fragType. newInstance packs the arguments and onCreate reads them back.
 * initData builds the adapter over the shared routineList, adds a scroll listener and asks
 * RoutineListPresenter for the first page. The presenter callbacks either replace the list
 * (refresh) or append to it (load-more), then set the adapter's refresh state and redraw.
 * isLoadingMore gates load-more requests until hideLoading clears it, and the EventBus
 * registration made in initView is undone in onDestroy.
 */
package com.galvidex.springhalo.fragment

import android.Manifest
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.adapter.RoutineFeedsAdapter
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.IRoutineType
import com.galvidex.springhalo.data.RoutineFeeds
import com.galvidex.springhalo.eventlistener.BookmarkDoc
import com.galvidex.springhalo.eventlistener.CanceledBookmarkDoc
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.extension.backToTop
import com.galvidex.springhalo.presenter.RoutineListPresenter
import com.galvidex.springhalo.view.RoutineListView
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_user_routine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserRoutineFragment : BaseFragment(), RoutineListView {

    override fun getLayoutId() = R.layout.fragment_user_routine

    var userId = ""
    var routineId = ""
    var fragType = 0
    /**
     * The adapter receives this same list instance, so it shows whatever is added or cleared here
     * once notifyDataSetChanged runs. Reassigning the field would disconnect the two.
     */
    private val routineList = mutableListOf<IRoutineType>()

    lateinit var mFeedAdapter: RoutineFeedsAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    lateinit var routineListPresenter: RoutineListPresenter
    var isLoadingMore = false
    /**
     * Remembers whether the last request was a load-more, so that showError can close the matching
     * adapter state.
     */
    private var pendingLoadingMore = false

    /**
     * Does nothing unless the host is a RoutineDetailActivity. requireActivity throws if the
     * fragment is detached.
     */
    private fun hideActivityLoading() {
        val act = requireActivity()
        if (act is RoutineDetailActivity) {
            act.hideLoading()
        }
    }

    private fun endActivityRefreshing() {
        val act = requireActivity()
        if (act is RoutineDetailActivity) {
            act.endRefreshing()
        }
    }

    /**
     * Example: a load-more that fails leaves pendingLoadingMore true, so the adapter gets
     * LOADING_MORE_COMPLETE rather than REFRESH_COMPLETE.
     */
    private fun endAdapterRefreshing() {
        mFeedAdapter.setRefreshingState(
            if (pendingLoadingMore) RefreshState.LOADING_MORE_COMPLETE else RefreshState.REFRESH_COMPLETE)
        mFeedAdapter.notifyDataSetChanged()
    }

    /**
     * The toast appears only after the storage permission has been granted.
     */
    private fun requestStoragePermission() = requireContext().runWithPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) {
        ToastUtils.showShort("授权成功")
    }


    companion object {
        @JvmStatic
        fun newInstance(userId: String, routineId: String, fragType: Int) =
            UserRoutineFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString("user_id", userId)
                    putString("routine_id", routineId)
                    putInt("k_frag_type", fragType)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing string argument becomes "", and a missing k_frag_type reads as 0.
            userId = it.getString("user_id") ?: ""
            routineId = it.getString("routine_id") ?: ""
            fragType = it.getInt("k_frag_type")
            setUserTag(userId)
        }
    }

    override fun refreshData(refreshLayout: RefreshLayout?) {
        refreshListData()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // refreshListData relies on the presenter created here, so this must run before initData.
        routineListPresenter = RoutineListPresenter(this)
    }

    override fun initData() {
        mFeedAdapter = RoutineFeedsAdapter(
            requireFragmentManager(),
            routineList,
            Integer.parseInt(routineId),
            fragType
        )
        mLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        data_rv.layoutManager = mLayoutManager

        data_rv.adapter = mFeedAdapter
        data_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisible = mLayoutManager.findLastVisibleItemPosition()
                // With 10 items this fires when position 9 comes into view. On an empty list both
                // sides are -1, so a scroll callback there also starts a load-more.
                if (lastVisible == routineList.size - 1) {
                    // Blocks repeat requests while the user keeps scrolling at the bottom; the
                    // flag stays true until hideLoading runs.
                    if (!isLoadingMore) {
                        isLoadingMore = true
                        refreshListData(isLoadingMore)
                    }
                }
            }
        })
        refreshListData()
    }

    /**
     * Records the request kind, then dispatches by fragType. Any fragType other than
     * ROUTINE_LATEST or ROUTINE_BEST sends no request and leaves the adapter state unchanged.
     */
    fun refreshListData(loadingMore: Boolean = false) {
        pendingLoadingMore = loadingMore
        if (fragType == VideoListType.ROUTINE_LATEST.value) {
            routineListPresenter.getRoutineNewestInfo(routineId, loadingMore)
            mFeedAdapter.setRefreshingState(
                if (loadingMore) RefreshState.LOADING_MORE else RefreshState.REFRESHING)
        } else if (fragType == VideoListType.ROUTINE_BEST.value) {
            routineListPresenter.getRoutineHottestInfo(routineId, loadingMore)
            mFeedAdapter.setRefreshingState(
                if (loadingMore) RefreshState.LOADING_MORE else RefreshState.REFRESHING)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // data_rv can be null before the view exists or after it is destroyed. When this page
        // becomes the visible one, the list jumps to the top.
        if (menuVisible && data_rv != null) {
            data_rv.scrollToPosition(0)
        }
    }

    @Subscribe
    fun backToTopList(data: RefreshEvent) {
        // ROUTINE and ALL_TAB both call backToTop(false); every other type is ignored. Without a
        // threadMode, the handler runs on the thread that posted the event.
        when (data.type) {
            RefreshType.ROUTINE -> {
                data_rv?.backToTop(false)
            }
            RefreshType.ALL_TAB -> {
                data_rv?.backToTop(false)
            }
            else -> {
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun BookmarkDoc(data: BookmarkDoc) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun CanceledBookmarkDoc(data: CanceledBookmarkDoc) {
    }

    /**
     * A load-more appends the page, while a refresh clears the list first and toggles the empty
     * cover. NO_MORE_DATA is set after the completion state and replaces it, so on the last page
     * the adapter ends in NO_MORE_DATA.
     */
    override fun fetchRoutineHottestSuccess(
        t: RoutineFeeds,
        loadingMore: Boolean,
        noMoreData: Boolean
    ) {
        if (loadingMore) {
            hideActivityLoading()
            routineList.addAll(t.routineList)
            mFeedAdapter.setRefreshingState(RefreshState.LOADING_MORE_COMPLETE)
        } else {
            empty_cover_v?.apply {
                if (t.routineList.isEmpty() == true) {
                    setCoverType(EmptyType.NO_ROUTINE_DATA)
                    show()
                } else {
                    dismiss()
                }
            }
            endActivityRefreshing()
            routineList.clear()
            routineList.addAll(t.routineList)
            mFeedAdapter.setRefreshingState(RefreshState.REFRESH_COMPLETE)
        }
        if (noMoreData) {
            mFeedAdapter.setRefreshingState(RefreshState.NO_MORE_DATA)
        }
        mFeedAdapter.notifyDataSetChanged()
    }

    /**
     * Only the host activity's indicators are closed here; the adapter state and isLoadingMore are
     * not touched.
     */
    override fun fetchRoutineHottestFailed(t: Any) {
        endActivityRefreshing()
        hideActivityLoading()
    }

    /**
     * Uses the same append-or-replace logic as fetchRoutineHottestSuccess, applied to the latest
     * listing.
     */
    override fun fetchRoutineNewestSuccess(
        t: RoutineFeeds,
        loadingMore: Boolean,
        noMoreData: Boolean
    ) {
        if (loadingMore) {
            hideActivityLoading()
            routineList.addAll(t.routineList)
            mFeedAdapter.setRefreshingState(RefreshState.LOADING_MORE_COMPLETE)
        } else {
            empty_cover_v?.apply {
                if (t.routineList.isEmpty() == true) {
                    setCoverType(EmptyType.NO_ROUTINE_DATA)
                    show()
                } else {
                    dismiss()
                }
            }
            endActivityRefreshing()
            routineList.clear()
            routineList.addAll(t.routineList)
            mFeedAdapter.setRefreshingState(RefreshState.REFRESH_COMPLETE)
        }
        if (noMoreData) {
            mFeedAdapter.setRefreshingState(RefreshState.NO_MORE_DATA)
        }
        mFeedAdapter.notifyDataSetChanged()
    }

    /**
     * Like fetchRoutineHottestFailed, this leaves the adapter state and isLoadingMore unchanged.
     */
    override fun fetchRoutineNewestFailed(t: Any) {
        endActivityRefreshing()
        hideActivityLoading()
    }

    override fun onNetConnected() {
    }

    override fun onNetDisconnected() {
    }

    override fun showLoading() {
    }

    /**
     * Lets the adapter leave its REFRESHING or LOADING_MORE state when a request errors.
     */
    override fun showError(e: Throwable) {
        endAdapterRefreshing()
    }

    /**
     * Re-enables load-more; until this runs, the scroll listener sends no further page requests.
     */
    override fun hideLoading() {
        isLoadingMore = false
    }
}
