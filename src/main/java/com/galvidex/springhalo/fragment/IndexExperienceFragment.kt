/*
 * Runs the home experience screen: a pull-to-refresh header with nickname, points, search box and
 * a row of routine entrances above a tab strip and a pager of feed pages. ExpFragPresenter answers
 * through the ExperienceView callbacks, which fill the lists `category` and `routineEntrances` in
 * place; the pager adapter and RoutineEntranceAdapter read those same lists. A pull gesture or a
 * RefreshEvent starts `refreshLayout`, whose delegate callback asks for fresh data and passes the
 * refresh on to the current page. EventBus is registered at the end of initView and unregistered
 * in onDestroy. Each category change is followed by setupTabViews to restyle the tabs.
 */
package com.galvidex.springhalo.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.galvidex.springhalo.CHOOSE_TAB
import com.galvidex.springhalo.ChooseTabActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.adapter.RoutineEntranceAdapter
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.customview.BadgeView
import com.galvidex.springhalo.customview.CustomRefreshViewHolder
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.data.RoutineEntrance
import com.galvidex.springhalo.data.Routines
import com.galvidex.springhalo.data.SearchTrendingResult
import com.galvidex.springhalo.data.StageInfo
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.UserPointsResult
import com.galvidex.springhalo.dialog.NewStageDialog
import com.galvidex.springhalo.eventlistener.CheckGuideEvent
import com.galvidex.springhalo.eventlistener.EndLoadingMoreEvent
import com.galvidex.springhalo.eventlistener.HideLoading
import com.galvidex.springhalo.eventlistener.IndexExpSwitch
import com.galvidex.springhalo.eventlistener.MarkGuideAsRead
import com.galvidex.springhalo.eventlistener.PostContent
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.eventlistener.ShowRefreshToastEvent
import com.galvidex.springhalo.eventlistener.UserInfoChangeEvent
import com.galvidex.springhalo.eventlistener.UserScoreChangeEvent
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.extension.toOvalView
import com.galvidex.springhalo.presenter.ExpFragPresenter
import com.galvidex.springhalo.presenter.MessageType
import com.galvidex.springhalo.presenter.MsgPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.MessageInfoUtils
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.WebUtil
import com.galvidex.springhalo.utils.markAsRead
import com.galvidex.springhalo.view.ExperienceView
import kotlinx.android.synthetic.main.exp_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexExperienceFragment : BaseFragment(), ExperienceView, BGARefreshLayout.BGARefreshLayoutDelegate {

    private lateinit var refreshViewHolder: CustomRefreshViewHolder
    private lateinit var presenter: ExpFragPresenter
    /**
     * Position of the tab treated as recommended. getItem sets it when it builds the "推荐" page,
     * and tab selection sets it once indexPositionEnabled is true. It is used to pick the page
     * after each category update and which tab is styled as selected.
     */
    private var recommendPosition = 0
    /**
     * Badge inside tab 0's custom view. setupTabViews sets it again on every pass because the tab
     * views are rebuilt.
     */
    private var followBadge: BadgeView? = null
    private lateinit var routineAdapter: RoutineEntranceAdapter
    /**
     * Stays false until the first category sync, so tab selections during start-up do not
     * overwrite recommendPosition.
     */
    private var indexPositionEnabled = false


    /**
     * The same object is handed to ScreenSlidePagerAdapter, so category updates must change
     * `tabList` in place rather than replace this field.
     */
    private var category: Category = Category(arrayListOf())
    /**
     * Tabs returned by ChooseTabActivity, collected over every result this fragment instance
     * receives.
     */
    private val addedTabs: MutableList<Tab> = ArrayList()


    companion object {
        fun newInstance() = IndexExperienceFragment().apply {

        }
    }


    /**
     * Backing list of routineAdapter; it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private val routineEntrances: MutableList<RoutineEntrance> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.exp_fragment
    }

    /**
     * updateNickName and refreshTab touch views, so the layout must already be bound when this
     * runs. Cached entrance and category data are requested before the forced refresh, so the
     * screen can fill in before the network answers.
     */
    override fun initData() {
        updateNickName()
        presenter = ExpFragPresenter(this)
        presenter.getCachedRoutineEntrance()
        presenter.getCachedCategory()
        presenter.getStageContent()
        presenter.getUserScoreData()
        presenter.getSearchTrendingData()
        refreshTab(RefreshEvent(force = true))
    }


    override fun initView() {
        // Registering this fragment as delegate means that beginRefreshing, called from refreshTab
        // or by a pull, comes back through onBGARefreshLayoutBeginRefreshing.
        refreshViewHolder = CustomRefreshViewHolder(Muying.instance, false)
        refreshLayout.setRefreshViewHolder(refreshViewHolder)
        refreshLayout.setDelegate(this)

        fragmentManager?.let {
            val fragmentAdapter = ScreenSlidePagerAdapter(it, category)
            view_pager.adapter = fragmentAdapter
            cate_tab.setupWithViewPager(view_pager)
        }


        routineAdapter = RoutineEntranceAdapter(routineEntrances)
        // onChanged fires only on notifyDataSetChanged. It hides the header row when the list is
        // empty and shows it when the list has items.
        routineAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                if (routineEntrances.size == 0) {
                    routine_event_header_ll?.visibility = View.GONE
                } else {
                    routine_event_header_ll?.visibility = View.VISIBLE
                }
            }
        })

        val recyclerView = routine_event_header_ll.findViewById<RecyclerView>(R.id.log_entrance_rv)
        recyclerView.adapter = routineAdapter
        val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL)
        dividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.horizontal_divider_drawable))
        // Index 0 puts the divider before any other decoration on the list.
        recyclerView.addItemDecoration(dividerItemDecoration, 0)


        cate_tab.setSelectedTabIndicator(R.drawable.index_indicator_drawable)

        cate_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab restores its selected style and moves the pager back to it.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTabStyle(it, true)

                    view_pager.currentItem = tab.position
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let { updateTabStyle(it) }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTabStyle(it, true)
                    // The follow badge is cleared only if it shows a count and MessageInfoUtils
                    // allows clearing. In that case the local cache and the server-side unread
                    // state are cleared together.
                    if (followBadge != null && followBadge!!.badgerCount > 0 && MessageInfoUtils.shouldClearFollowersUnReadMessage()) {
                        followBadge?.markAsRead()
                        MessageInfoUtils.clearUnReadFollowerMessage()
                        MsgPresenter().markMessageHasRead(MessageType.MSG_FOLLOW_RECOMMEND)
                    }
                    if (indexPositionEnabled) {
                        recommendPosition = tab.position
                    }
                    // The subtitle stays hidden while the first tab is selected and appears for
                    // any other tab.
                    tab_sub_title_tv.visibility = if (tab.position == 0) View.GONE else View.VISIBLE
                }
            }
        })

        index_search_box_tv.setOnClickListener {
            WebViewActivity.showActivity(context,
                    "https://h5.example/src/views/searchPages.html?userId=" + UserManager.user.id + "&platform=2",
                    "搜索", false, false, false, null, null, null, false, false, false, true)
            markSignInGuideRead()
        }

        user_points_label_iv.setOnClickListener {
            QuestBoardActivity.showActivity(requireContext())
        }
        // Enlarges the touch area of the small points text so it reacts like the icon next to it.
        ClickUtils.expandClickArea(user_points_tv, 10)
        user_points_tv.setOnClickListener {
            QuestBoardActivity.showActivity(requireContext())
        }

        master_group_iv.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),
                    WebUtil.getHybridPageUrl("https://h5.example/src/views/talentList.html"),
                    getString(R.string.talent_group_str), false, false, false, null, null, null, true, false, false, false)
            // Logs a click for the talent group entry; recordTalentGroupExposure logs the matching
            // impression.
            FireLog.recordEvent("0", ItemType.TALENT_GROUP.value, null, null, null, null, null, null, null, LogAction.CLK)
        }

        choose_tab_tv.setOnClickListener {
            startActivityForResult(Intent(requireContext(), ChooseTabActivity::class.java), CHOOSE_TAB)
        }

        recordTalentGroupExposure()
        // Gives the subtitle its default wording until stage content arrives.
        updateSubTitle(emptyList())
        EventBus.getDefault().register(this)
    }


    private fun markSignInGuideRead() {
        // The sign-in guide is marked read only while its view is visible. Search clicks, hiding,
        // onStop and MarkGuideAsRead events all go through this method.
        sign_in_btv?.let {
            if (sign_in_btv.visibility == View.VISIBLE) {
                it.markAsRead(GuideType.SIGN_IN)
            }
        }
    }


    private fun recordTalentGroupExposure() {
        FireLog.recordEvent("0", ItemType.TALENT_GROUP.value, null, null, null, null, null, null, null, LogAction.IMP)
    }


    /**
     * State-aware pager with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the page on screen
     * reaches the resumed state. It reads the shared Category live and caches one page per tab id.
     */
    @SuppressLint("WrongConstant")
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var cate: Category) :
            FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Reads the live size of the shared list, so a change in place shows up after
         * notifyDataSetChanged.
         */
        override fun getCount(): Int = cate.tabList.size

        /**
         * Which tab each position was last handed out for. getItemPosition uses it to tell whether
         * a page still belongs where it was.
         */
        private val tabByPosition: HashMap<Int, Tab> = HashMap()
        private val fragmentsById: HashMap<String, Fragment> = HashMap()

        override fun getItem(position: Int): Fragment {


            // Pages are keyed by their tab's id: a position shows the tab that cate.tabList has
            // there now, and a tab's page is built once.
            tabByPosition[position] = cate.tabList[position]
            if (fragmentsById.containsKey(cate.tabList[position].id)) {
                return fragmentsById[cate.tabList[position].id]!!
            } else {
                // The page type follows the tab's name. A "推荐" tab also records its position, but
                // only when its page is first built, because later calls return the cached page.
                val baseFragment: BaseFragment = when (cate.tabList[position].name) {
                    "关注" -> {
                        FollowFragment.newInstance(cate.tabList[position].id)
                    }

                    "活动" -> {
                        ActivityFragment.newInstance()
                    }

                    "推荐" -> {
                        recommendPosition = position
                        FeedsListFragment.newInstance(cate.tabList[position].id)
                    }
                    else -> {
                        FeedsListFragment.newInstance(cate.tabList[position].id)
                    }
                }

                fragmentsById[cate.tabList[position].id] = baseFragment
                return baseFragment
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return cate.tabList[position].name
        }

        // After notifyDataSetChanged a page stays where its tab still is; a page whose tab moved or
        // went is dropped, and the pager builds that position again for the tab now there.
        override fun getItemPosition(obj: Any): Int {
            // Looks up, by identity, the position this fragment was last given for. A fragment
            // that was never handed out gives null.
            val position = tabByPosition.entries.firstOrNull { fragmentsById[it.value.id] === obj }?.key
            // Example: tabs [A, B] become [A, C]. A's page still matches position 0 and stays. B's
            // page was recorded at 1, where C now stands, so it is removed from the cache and
            // getItem(1) then builds C's page.
            if (position != null && cate.tabList.getOrNull(position)?.id == tabByPosition[position]?.id) {
                return position
            }
            // Dropping the cached page means that a tab which comes back later gets a freshly
            // built page.
            fragmentsById.values.remove(obj)
            return POSITION_NONE
        }

    }

    private fun updateNickName() {
        // Text is built from whatever nickname UserManager holds at call time; onHiddenChanged
        // calls this again so edits show up.
        user_nick_name_tv.text = "Hi~ ${UserManager.user.nickName}"
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Coming back into view reloads points, logs a new talent-group impression and refreshes
        // the nickname. Being hidden marks the sign-in guide read.
        if (!hidden) {
            presenter.getUserScoreData()
            recordTalentGroupExposure()
            updateNickName()
        } else {
            markSignInGuideRead()
        }

    }

    override fun onNetConnected() {

    }

    override fun onNetDisconnected() {
    }


    private fun updateSubTitle(tags: List<String>) {
        // Example: tags ["a", "b"] join to "a、b". An empty list, or tags that are only whitespace,
        // select the default suffix instead.
        val updateInfoString = tags.joinToString("、")
        SpanUtils.with(tab_sub_title_tv)
                .append("基于")
                .append("您的信息")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.showActivity(requireContext(), "https://h5.example/src/views/updatePerson.html",
                                getString(R.string.update_info_str), false, false, false, null, null, null, false, true, false, false)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = ColorUtils.getColor(R.color.accent_2)
                        ds.isUnderlineText = false
                    }
                })
                .append(if (StringUtils.isTrimEmpty(updateInfoString)) "，推荐新生儿阶段精选内容" else "，推荐${updateInfoString}阶段精选内容")
                .create()
    }


    private fun setupTabViews() {
        // TabLayout rebuilds its tabs when the adapter's data changes, which drops custom views,
        // so this runs again after every category update.
        val tabCount = view_pager.adapter?.count ?: 0

        for (i in 0 until tabCount) {
            val tabTitle = view_pager.adapter?.getPageTitle(i)
            cate_tab.getTabAt(i)?.let { tab ->
                tab.setCustomView(R.layout.index_tab_title_item)
                // Every tab gets the custom layout. Only the tab at recommendPosition is styled as
                // selected; all others get the plain style.
                if (i == recommendPosition) {
                    updateTabStyle(tab, true)
                } else {
                    updateTabStyle(tab)
                }

                tab.customView?.let { realView ->
                    realView.findViewById<TextView>(R.id.title_tv)?.text = tabTitle
                }
                if (i == 0) {
                    //关注tab,配置红点
                    followBadge = tab.customView?.findViewById(R.id.tab_badger_tv)
                    if (followBadge != null) {
                        MessageInfoUtils.getMessageInfoCache()?.let {
                            // The badge takes the cached follow-recommend count, unless
                            // MessageInfoUtils says unread follower messages should be cleared.
                            if (it.followRecommend > 0 && !MessageInfoUtils.shouldClearFollowersUnReadMessage()) {
                                followBadge?.setBadge(it.followRecommend)
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Selected tabs get 18sp bold text in text_2 and a visible indicator image. Unselected tabs
     * get 16sp normal text in text_3 with the indicator gone.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, selected: Boolean = false) {
        val titleTv = tab.customView?.findViewById<TextView>(R.id.title_tv)
        val bottomIv = tab.customView?.findViewById<ImageView>(R.id.tab_indicator_iv)
        tab.customView?.isSelected = selected
        titleTv?.isSelected = selected
        bottomIv?.isSelected = selected
        titleTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) 18f else 16f)
        titleTv?.typeface = if (selected) Typeface.defaultFromStyle(Typeface.BOLD) else Typeface.defaultFromStyle(Typeface.NORMAL)
        titleTv?.setTextColor(ColorUtils.getColor(if (selected) R.color.text_2 else R.color.text_3))
        bottomIv?.visibility = if (selected) View.VISIBLE else View.GONE
    }

    override fun showLoading() {
        refreshLayout.beginRefreshing()
    }

    override fun hideLoading() {
        refreshLayout.endRefreshing()
        // Load-more is ended only if it is running, so the same call can close either kind of
        // loading.
        if (refreshLayout.isLoadingMore) {
            refreshLayout.endLoadingMore()
        }
    }

    override fun showError(e: Throwable) {
        hideLoading()
        // With no categories and no routine entrances there is nothing to show, so the full cover
        // appears. An ApiException gives a toast and the server-error cover; any other error gives
        // the no-network cover. Retries pass through FastClickUtil before refreshing.
        if (category.tabList.size == 0 && routineEntrances.size == 0) {
            if (e is ApiException) {
                ToastUtils.showShort(e.displayMessage)
                empty_cover_v.setCoverType(EmptyType.SERVER_ERROR, true)
                        .setOnRetryListener {
                            if (!FastClickUtil.isFastClick()) {
                                refreshTab(RefreshEvent())
                            }
                        }.show()
            } else {
                empty_cover_v.setCoverType(EmptyType.NO_NET, true)
                        .setOnRetryListener {
                            if (!FastClickUtil.isFastClick()) {
                                refreshTab(RefreshEvent())
                            }
                        }.show()
            }
        } else {
            // When content is already on screen, only ApiException and NetWorkException produce a
            // toast; any other error just stops loading.
            if (e is ApiException) {
                ToastUtils.showShort(e.displayMessage)
            } else if (e is NetWorkException) {
                ToastUtils.showShort(e.displayMessage)
            }
        }
    }


    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {

        // Reloads entrances, categories and points, then makes the visible page refresh as well.
        presenter.getRoutineEntranceData()
        presenter.getCategory()
        presenter.getUserScoreData()
        propagateRefresh(refreshLayout)
    }

    /**
     * 触发子tab的刷新
     */
    private fun propagateRefresh(refreshLayout: BGARefreshLayout?) {
        view_pager.adapter?.let {
            // The bounds check skips the forward when the pager has fewer pages than its current
            // index, for example while there are no tabs. getItem returns the cached page for the
            // tab there, or builds one.
            if (it.count > view_pager.currentItem) {
                ((it as ScreenSlidePagerAdapter).getItem(view_pager.currentItem) as BGARefreshLayout.BGARefreshLayoutDelegate)
                        .onBGARefreshLayoutBeginRefreshing(refreshLayout)
            }
        }
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // Returning false declines load-more at this level.
        return false
    }


    override fun onSyncStageContentSuccess(t: StageInfo) {
        showNewStageDialog(t)
        // Stage names fill the subtitle; an empty list falls back to the default wording.
        updateSubTitle(t.stages)

    }


    override fun onSyncCategoryDataSuccess(cate: Category) {
        // 只展示前两个tab
        category.tabList.clear()
        // Keeps at most the first two tabs: five incoming tabs leave two, one leaves one, none
        // leaves the list empty. Copying into the shared list keeps the adapter looking at the
        // same object.
        category.tabList.addAll(cate.tabList.subList(0, minOf(2, cate.tabList.size)))
        view_pager.adapter?.notifyDataSetChanged()
        // Posting waits until the pager has taken in the data change before it moves to
        // recommendPosition.
        view_pager.post {
            view_pager.setCurrentItem(recommendPosition, true)
        }

        indexPositionEnabled = true
        updateEmptyCover()
        setupTabViews()
    }

    override fun onSyncRoutineEntranceDataSuccess(routines: Routines) {
        // An empty reply hides the header but leaves earlier entrances in the list, so
        // updateEmptyCover still sees them.
        if (routines.routineList.isEmpty()) {
            routine_event_header_ll.visibility = View.GONE
        } else {
            routineAdapter.setTrackerValue(routines.tracker)
            routine_event_header_ll.visibility = View.VISIBLE
            routineEntrances.clear()
            routineEntrances.addAll(routines.routineList)
            routineAdapter.notifyDataSetChanged()
        }
        updateEmptyCover()
    }

    // 分类和打卡入口都有数据时隐藏空页面
    private fun updateEmptyCover() {
        // The cover is only ever dismissed here, and only when both categories and entrances have
        // data. Showing it is left to showError.
        if (category.tabList.size > 0 && routineEntrances.size > 0) {
            empty_cover_v.dismiss()
        }
    }

    /**
     * 显示阶段更新弹窗
     */
    private fun showNewStageDialog(t: StageInfo) {
        // The dialog is shown only when the stage is flagged new and has names; the names are
        // joined with "、".
        if (t.is_new_stage && t.new_stages.isNotEmpty()) {
            NewStageDialog.newInstance(t.new_stages.joinToString("、")).show(requireFragmentManager(), "tag_new_stage")
        }
    }

    override fun onSyncRoutineEntranceDataFailed() {
        LogUtils.e("打卡活动入口返回失败")
    }

    override fun onSyncUserScoreInfoSuccess(scoreInfo: UserPointsResult) {
        user_points_tv.text = "成长币 ${Utils.formatCount(scoreInfo.totalPoints)}"
        user_points_label_iv.toOvalView()
    }

    override fun onSyncTrendingSearchSuccess(trendingResult: SearchTrendingResult) {
        // Placeholders longer than four characters are cut to their first three, followed by
        // "...". For example "abcdef" becomes "大家都在搜:abc...", while "abcd" is shown whole.
        index_search_box_tv.hint = if (trendingResult.placeholder.length > 4) "大家都在搜:${trendingResult.placeholder.substring(0, 3)}..." else "大家都在搜:${trendingResult.placeholder}"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the end of initView.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12) {
            data?.let {
                // Returned tabs are added to addedTabs, and the whole collection is applied
                // through onSyncCategoryDataSuccess, which keeps the first two. Example: a first
                // result [X, Y] and then [Z] leave addedTabs as [X, Y, Z], and [X, Y] is shown. An
                // empty result applies addedTabs again; missing data or a missing extra changes
                // nothing.
                val dataList = it.getParcelableArrayListExtra<Tab>("tab_list_data")
                dataList?.let {
                    if (it.size > 0) {
                        val tabList = Category(dataList.toMutableList())
                        addedTabs.addAll(tabList.tabList)
                        val categoryList = ArrayList<Tab>()
                        categoryList.addAll(addedTabs)
                        onSyncCategoryDataSuccess(Category(categoryList))
                    } else {
                        val categoryList = ArrayList<Tab>()
                        categoryList.addAll(addedTabs)
                        onSyncCategoryDataSuccess(Category(categoryList))

                    }
                }
            }
        }
    }

    @Subscribe
    fun refreshTab(data: RefreshEvent) {
        // Starts the refresh indicator, which leads to onBGARefreshLayoutBeginRefreshing. The
        // event's fields are not read here, so every RefreshEvent refreshes this screen.
        refreshLayout.beginRefreshing()
    }

    @Subscribe
    fun switchToTab(data: IndexExpSwitch) {
        // Finds the tab by id among the at most two shown tabs. An id that is not shown gives -1,
        // and then no activities are closed and the page stays where it is.
        val index = category.tabList.map { it.id }.indexOf(data.tabId.value)
        if (index != -1) {
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
            view_pager.setCurrentItem(index, true)
        }
    }


    @Subscribe
    fun endLoadingMore(data: EndLoadingMoreEvent) {
        refreshLayout.endLoadingMore()
    }


    @Subscribe
    fun hideLoading(data: HideLoading) {
        hideLoading()
    }


    /**
     * 跳转到对应页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun prepareToPostContent(data: PostContent) {
        // Only routine posts act here. They return to MainPageActivity and post a RefreshEvent,
        // which this fragment's refreshTab also receives.
        if (data.isRoutine) {
            ActivityUtils.finishOtherActivities(MainPageActivity::class.java)
            EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
        }
    }

    @Subscribe
    fun showRefreshCountEvent(data: ShowRefreshToastEvent) {
        // Counts from cached data are not shown as a toast.
        if (!data.useCache) {
            refresh_toast_view.showToast(data.content)
        }
    }


    @Subscribe
    fun onMessageInfoReceived(data: MessageInfo) {
        // A zero count leaves the badge as it is. A positive count updates the badge and sets the
        // flag that keeps it from being cleared in setupTabViews.
        if (data.followRecommend > 0) {
            MessageInfoUtils.markKeepUnReadFollowerMessage()
            followBadge?.setBadge(data.followRecommend)
        }
    }

    @Subscribe
    fun onUserInfoChange(data: UserInfoChangeEvent) {
        presenter.getStageContent()
    }

    @Subscribe
    fun onUserScoreChangeEvent(data: UserScoreChangeEvent) {
        presenter.getUserScoreData()
    }

    @Subscribe
    fun onCheckGuideEvent(data: CheckGuideEvent) {
        // Guides are checked only while this fragment is visible. The sign-in guide is anchored to
        // sign_in_btv.
        if (isVisible) {
            GuideUtil.checkGuide(null, GuideType.PUBLISH_POST, requireActivity())
            GuideUtil.checkGuide(null, GuideType.SIGN_IN, requireActivity(), sign_in_btv)
        }
    }

    @Subscribe
    fun onMarkGuideAsRead(data: MarkGuideAsRead) {
        markSignInGuideRead()
    }

    override fun onStop() {
        super.onStop()
        markSignInGuideRead()
    }

}
