/*
 * Shows one user-center routine tab as a pull-to-refresh, load-more list of routine feeds.
 * newInstance packs the tab id, user id, routine id and tab type into arguments. onCreate unpacks
 * them, and initView wires up the refresh layout, the event bus and the adapter. Swipes, onResume
 * on an empty list and ReLoad events all go through refreshTabData or loadMoreTabData, which pick
 * a presenter call by mTabType. Results come back through the two fetch callbacks, which change
 * routineTypes (the same list object handed to the adapter), then notify the adapter and toggle
 * the empty cover.
 */
package com.galvidex.springhalo.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.UserCenterExpTab.USER_FAV_ROUTINE_TAB
import com.galvidex.springhalo.UserCenterExpTab.USER_LIKED_ROUTINE_TAB
import com.galvidex.springhalo.UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB
import com.galvidex.springhalo.UserCenterExpTab.USER_SUB_ROUTINE_TAB
import com.galvidex.springhalo.KEY_FRAG_TYPE
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.adapter.RoutineFeedsAdapter
import com.galvidex.springhalo.customview.EmptyCoverView
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.IRoutineType
import com.galvidex.springhalo.data.RoutineFeedInfo
import com.galvidex.springhalo.data.RoutineLabel
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.RefreshState
import com.galvidex.springhalo.presenter.UserSubRoutinePresenter
import com.galvidex.springhalo.view.UserSubRoutineView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description ：个人主页日常子标签在列表中展示
 * 根据标签获取后返回的类型可以统一使用这个类来处理
 */
class UserSubRoutineChildFragment : BaseFragment(), UserSubRoutineView, OnRefreshLoadMoreListener {

    private var feedsAdapter: RoutineFeedsAdapter? = null //日常标签数据Adapter
    private var routineTabEnable: Boolean = false //日常标签模式是否开启
    /**
     * Compared numerically with label ids in fetchRoutineDataLabelListSuccess, so it must hold a
     * decimal integer there.
     */
    var mTabId: String = ""
    private var userId: String = ""
    /**
     * Starts at -1 here; onCreate overwrites it from arguments and falls back to 0 only when the
     * key is absent.
     */
    private var routineId: Int = -1
    private var fragmentType: Int = 0 //自己的日常子数据还是别人的日常子数据
    /**
     * Built at construction and built again in initView; requests made after initView go to the
     * second instance.
     */
    private var mPresenter: UserSubRoutinePresenter =
        UserSubRoutinePresenter(this) //标签内子View数据逻辑层
    /**
     * Passed as an object to the adapter constructor; fetchRoutineDataSuccess clears and refills
     * this same list instead of assigning a new one.
     */
    private val routineTypes: MutableList<IRoutineType> = mutableListOf() //日常数据列表
    /**
     * Assigned only in onCreate when arguments exist, so a fragment not built through newInstance
     * fails on its first refresh.
     */
    private lateinit var mTabType: UserCenterExpTab
    override fun initData() {
    }

    /**
     * 如果没有数据展示空视图
     */
    private fun refreshEmptyState() {
        // Runs both from the adapter observer and from fetchRoutineDataSuccess, and uses
        // requireView, so it must only run while the view exists.
        val emptyCoverView = requireView().findViewById<EmptyCoverView>(R.id.empty_cover_v)
        if (routineTypes.isEmpty()) {
            emptyCoverView.setCoverType(EmptyType.NO_ROUTINE_DATA)
            emptyCoverView.show()
        } else {
            emptyCoverView.dismiss()
        }
    }

    private fun stopLoadMoreIndicator() {
        // Results can arrive after the fragment is detached; the isAdded guard keeps requireView
        // from throwing in that case.
        if (isAdded) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    private fun stopRefreshIndicator() {
        if (isAdded) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
        // Stops both indicators because the fragment does not record whether a refresh or a
        // load-more was pending.
        stopRefreshIndicator()
        stopLoadMoreIndicator()
    }

    /**
     * 根据不同的Tab设置不同不同的刷新逻辑
     */
    private fun refreshTabData() {
        // Each branch passes false where loadMoreTabData passes true; tab types without a branch
        // request nothing.
        when (mTabType) {
            //推荐、喜爱、收藏日常
            USER_RECOMMEND_ROUTINE_TAB -> {
                mPresenter.getUserSelectedTopData(routineId, false)
            }

            USER_FAV_ROUTINE_TAB -> {
                mPresenter.getFavouriteData(routineId, false)
            }
            USER_LIKED_ROUTINE_TAB -> {
                mPresenter.getUserLikeData(routineId, false)
            }

            //日常标签下面子标签的数据
            USER_SUB_ROUTINE_TAB -> {
                mPresenter.getUserSubRoutineData(routineId, false)
            }
            else -> {}
        }
    }


    /**
     * 根据不同的Tab设置不同不同的加载更多逻辑
     */
    private fun loadMoreTabData() {
        when (mTabType) {
            //推荐、喜爱、收藏日常
            USER_RECOMMEND_ROUTINE_TAB -> {
                mPresenter.getUserSelectedTopData(routineId, true)
            }

            USER_FAV_ROUTINE_TAB -> {
                mPresenter.getFavouriteData(routineId, true)
            }

            USER_LIKED_ROUTINE_TAB -> {
                mPresenter.getUserLikeData(routineId, true)
            }

            //日常标签下面子标签的数据
            USER_SUB_ROUTINE_TAB -> {
                mPresenter.getUserSubRoutineData(routineId, true)
            }
            else -> {
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshTabData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMoreTabData()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) { //滑到回顶部位置
            // setMenuVisibility can run before the view is created, hence the safe calls on view
            // and findViewById.
            view?.findViewById<RecyclerView>(R.id.sub_data_rv)?.let {
                it.scrollToPosition(0)
            }

        }
    }

    /**
     * 初始化适配器
     */
    private fun setupFeedsAdapter() {
        // The null check keeps a single adapter and a single data observer even if this runs more
        // than once.
        if (feedsAdapter == null) {
            feedsAdapter =
                RoutineFeedsAdapter(
                    childFragmentManager,
                    routineTypes,
                    routineId,
                    fragmentType,
                    mTabType,
                    false
                )
            feedsAdapter!!.apply {
                // Every notifyDataSetChanged on this adapter re-evaluates the empty cover.
                registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        refreshEmptyState()
                    }
                })
            }
            requireView().findViewById<RecyclerView>(R.id.sub_data_rv).apply {
                layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                adapter = feedsAdapter
            }
        }
    }

    override fun fetchRoutineDataLabelListSuccess(
        t: List<RoutineLabel>,
        loadingMore: Boolean,
        noMoreData: Boolean
    ) {
        // Returns early when detached, since the forwarded call needs the view.
        if (!isAdded) {
            return
        }
        // toInt runs once per label until one matches, so a non-numeric mTabId throws
        // NumberFormatException whenever the list has a label. With mTabId "12", the label with id
        // 12 is picked and its feeds are forwarded; if no id matches, nothing is updated.
        t.find {
            it.id == mTabId.toInt()
        }?.let {
            fetchRoutineDataSuccess(it.feeds, loadingMore, noMoreData)
        }
    }

    override fun fetchRoutineDataSuccess(
        t: List<RoutineFeedInfo>,
        loadingMore: Boolean,
        noMoreData: Boolean
    ) {
        if (!isAdded) {
            return
        }
        // Load-more appends: 3 items plus a page of 2 gives 5. A refresh clears first, so an empty
        // refresh leaves 0 items and the empty cover shows.
        if (loadingMore) {
            stopLoadMoreIndicator()
            routineTypes.addAll(t)
            // feedsAdapter must already exist from initView when any result arrives, or the !!
            // throws.
            feedsAdapter!!.setRefreshingState(RefreshState.LOADING_MORE_COMPLETE)
        } else {
            stopRefreshIndicator()
            routineTypes.clear()
            routineTypes.addAll(t)
            feedsAdapter!!.setRefreshingState(RefreshState.REFRESH_COMPLETE)
        }
        // Set after the complete state, so NO_MORE_DATA wins when both apply.
        if (noMoreData) {
            feedsAdapter!!.setRefreshingState(RefreshState.NO_MORE_DATA)
        }
        // Passing false clears an earlier last-page state, so load-more works again after a
        // refresh that returns more data.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setNoMoreData(noMoreData)
        feedsAdapter!!.notifyDataSetChanged()
        // The observer already runs this on notify; this direct call repeats the same check.
        refreshEmptyState()
    }

    /**
     * 收到重新加载事件时，可见的页面重新刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reload(data: ReLoad) {
        // Hidden pages skip the reload; they fetch again only through onResume, and only if their
        // list is still empty.
        if (this.isVisible)
            refreshTabData()
    }

    override fun showError(e: Throwable) {
        // Errors are only logged here; the list and the indicators are left as they are.
        LogUtils.e(e)
    }

    override fun onResume() {
        super.onResume()
        // Fetches the first page on the first resume, and again on every resume while the last
        // result was empty.
        if (routineTypes.isEmpty()) {
            refreshTabData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_sub_child_routine
    }

    override fun initView() {
        // Paired with unregister in onDestroy; reload receives ReLoad events only while
        // registered.
        EventBus.getDefault().register(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .let {
                it.setOnRefreshLoadMoreListener(this)
                it.setRefreshHeader(ClassicsHeader(requireContext()))
                it.setRefreshFooter(ClassicsFooter(requireContext()))
            }
        mPresenter = UserSubRoutinePresenter(this)
        setupFeedsAdapter()
    }

    override fun onNetConnected() {

    }

    override fun onNetDisconnected() {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    companion object {
        @JvmStatic
        fun newInstance(
            tabId: String,
            userId: String,
            routineId: Int = -1,
            routineTabEnable: Boolean = false,
            tabType: UserCenterExpTab
        ): UserSubRoutineChildFragment {
            // Every value travels through arguments, so onCreate can rebuild the fragment's state
            // from the Bundle.
            return UserSubRoutineChildFragment().apply {
                arguments = Bundle().apply {
                    putString("tab_id", tabId)
                    putString("user_id", userId)
                    putInt("routine_id", routineId)
                    putBoolean("routine_tab_enable", routineTabEnable)
                    putSerializable("routine_sub_tab_type", tabType)
                    // The player's list for these posts: my bookmarks, my likes, else my check-ins.
                    putInt(KEY_FRAG_TYPE, when (tabType) {
                        USER_FAV_ROUTINE_TAB -> VideoListType.USER_CENTER_FAV.value
                        USER_LIKED_ROUTINE_TAB -> VideoListType.USER_CENTER_LIKE.value
                        else -> VideoListType.ROUTINE_RESULT.value
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mTabId = it.getString("tab_id", "")
            userId = it.getString("user_id", "")
            // 0 is only a fallback; newInstance always writes routine_id, with -1 as its own
            // default.
            routineId = it.getInt("routine_id", 0)
            routineTabEnable = it.getBoolean("routine_tab_enable", false)
            // Defaults to 0 when the key is missing; this value goes to the adapter as
            // fragmentType.
            fragmentType = it.getInt("k_frag_type", 0)
            // The cast throws if no tab type was stored, so arguments must come from newInstance.
            mTabType = it.getSerializable("routine_sub_tab_type") as UserCenterExpTab
            setUserTag(userId)
        }
    }
}
