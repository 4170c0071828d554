/*
 * Shows one kind of user content list, chosen by the UserExpType passed in the launch intent, as a
 * row of tabs over a ViewPager of fragments. initView reads the type, sets up the title bar and
 * binds the adapter to the shared tabCategory; initData then fills that category, either directly
 * from createTabs or, for ROUTINE, from routine labels loaded through UserSubRoutinePresenter.
 * Every change to the tab list goes through replaceTabs or onTabNumberChangeEvent, which both end
 * in refreshTabs to notify the adapter and rebuild the custom tab views. Tab titles carry a count,
 * first built as zero and later rewritten from UserSubTabNumberEvent posts received over EventBus.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.R
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Feed
import com.galvidex.springhalo.data.RoutineFeedInfo
import com.galvidex.springhalo.data.RoutineLabel
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.UserSubTabNumberEvent
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.fragment.UserSubExpFragment
import com.galvidex.springhalo.fragment.UserSubRoutineChildFragment
import com.galvidex.springhalo.fragment.UserSubRoutineFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.UserSubExperiencePresenter
import com.galvidex.springhalo.presenter.UserSubRoutinePresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.UserSubExpView
import com.galvidex.springhalo.view.UserSubRoutineView
import kotlinx.android.synthetic.main.user_sub_info_tab_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Activity that hosts the tabbed pager; it implements UserSubExpView, but only showError does any
 * work.
 */
class UserSubInfoTabActivity : BaseActivity<UserSubExpView, UserSubExperiencePresenter>(),
    UserSubExpView {

    /**
     * Position of the selected tab, kept so that setupTabViews can restyle the right tab after the
     * tab views are rebuilt.
     */
    private var tabIndex = 0
    /**
     * The one tab list shared with the pager adapter: it is changed in place rather than replaced,
     * so the adapter reads new tabs through this same object.
     */
    private val tabCategory = Category(ArrayList())
    /**
     * Read once when the activity object is built; getItem passes this id to fragments, while
     * other methods ask UserManager again.
     */
    private val user = UserManager.getUser()
    /**
     * Set from the intent in initView, so any read before that throws; createTabs, loadTabData and
     * setupTitleBar all depend on it.
     */
    private lateinit var expType: UserExpType

    companion object {
        /**
         * Puts the type in the intent under the key initView reads back, so the two strings must
         * match; with no argument the screen opens in EXPERIENCE mode.
         */
        fun showActivity(context: Context, expType: UserExpType = UserExpType.EXPERIENCE) {
            val intent = Intent(context, UserSubInfoTabActivity::class.java)
            intent.putExtra("user_exp_type", expType)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun createView(): Int {
        return R.layout.user_sub_info_tab_layout
    }

    /**
     * Rebuilds the tabs only once initView has set the adapter; before that the call does nothing.
     */
    private fun refreshTabs() {
        val adapter = info_view_pager.adapter
        if (adapter != null) {
            // setupWithViewPager makes TabLayout recreate its tabs from the page titles when the
            // adapter changes, which drops the custom views, so they are set up again right after.
            adapter.notifyDataSetChanged()
            setupTabViews()
        }
    }

    /**
     * Builds the fixed tabs for each type, all with a zero count in the title; each tab stores the
     * user id as userTag.
     */
    private fun createTabs(user: String): List<Tab> {
        return when (expType) {
            UserExpType.ROUTINE -> {
                // ROUTINE tabs are not fixed here; loadRoutineTabs builds them from server labels.
                mutableListOf()
            }
            UserExpType.EXPERIENCE -> {
                mutableListOf<Tab>().apply {
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_VIDEO_EXP_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_VIDEO_EXP_TAB),
                            userTag = user,
                            expType = ExpType.VIDEO
                        )
                    )
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_RICH_TEXT_EXP_TAB),
                            userTag = user,
                            expType = ExpType.RICH_TEXT
                        )
                    )
                }
            }
            UserExpType.TOPIC_AND_ACTIVITY -> {
                mutableListOf<Tab>().apply {
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_SUB_ACTIVITY_TAB),
                            userTag = user
                        )
                    )
                }
            }
            UserExpType.USER_FAV -> {
                mutableListOf<Tab>().apply {
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_FAV_EXP_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_FAV_EXP_TAB),
                            userTag = user,
                            expType = ExpType.ALL
                        )
                    )
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_FAV_ROUTINE_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_FAV_ROUTINE_TAB),
                            userTag = user
                        )
                    )
                }

            }
            UserExpType.USER_LIKED -> {
                mutableListOf<Tab>().apply {
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_LIKED_EXP_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_LIKED_EXP_TAB),
                            userTag = user,
                            expType = ExpType.ALL
                        )
                    )
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_LIKED_ROUTINE_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_LIKED_ROUTINE_TAB),
                            userTag = user
                        )
                    )
                }
            }
            UserExpType.USER_PICKED_BEST -> {
                mutableListOf<Tab>().apply {
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_RECOMMEND_EXP_TAB),
                            userTag = user,
                            expType = ExpType.ALL
                        )
                    )
                    add(
                        Tab(
                            id = UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB.value,
                            name = buildTabTitle(UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB),
                            userTag = user
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a title as a fixed label, a middle dot (U+00B7) and Utils.formatCount(count). Only
     * USER_SUB_ROUTINE_TAB takes its label from the event's tabName, so that case needs an event
     * to get a real name. For example, USER_VIDEO_EXP_TAB with count 0 gives the video label, the
     * dot, and formatCount(0).
     */
    private fun buildTabTitle(tab: UserCenterExpTab, count: Int = 0, event: UserSubTabNumberEvent? = null): String {
        LogUtils.e("tab:" + tab + "---number:" + count)
        return when (tab) {
            UserCenterExpTab.USER_RECOMMEND_EXP_TAB -> {
                "经验${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_SUB_ROUTINE_TAB -> {
                "${event?.tabName}${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB -> {
                "打卡${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_SUB_ACTIVITY_TAB -> {
                "话题活动${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_VIDEO_EXP_TAB -> {
                "视频${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_RICH_TEXT_EXP_TAB -> {
                "图文${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_FAV_EXP_TAB -> {
                "经验${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_FAV_ROUTINE_TAB -> {
                "打卡${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_LIKED_EXP_TAB -> {
                "经验${'\u00b7'}${Utils.formatCount(count)}"
            }
            UserCenterExpTab.USER_LIKED_ROUTINE_TAB -> {
                "打卡${'\u00b7'}${Utils.formatCount(count)}"
            }
        }
    }

    /**
     * Empties and refills tabCategory in place so the adapter, which holds the same Category, sees
     * the new list before it is notified.
     */
    private fun replaceTabs(list: List<Tab>) {
        tabCategory.tabList.clear()
        tabCategory.tabList.addAll(list)
        refreshTabs()
    }

    /**
     * Asks the presenter for the user's routine labels; only the label callback is handled, and
     * the other callbacks are left empty.
     */
    private fun loadRoutineTabs() {
        val user = UserManager.getUser().id
        UserSubRoutinePresenter(object : UserSubRoutineView {
            override fun showError(throwable: Throwable) {
            }

            override fun showLoading() {
            }

            override fun hideLoading() {
            }

            override fun fetchRoutineDataLabelListSuccess(
                t: List<RoutineLabel>,
                loadMore: Boolean,
                noMoreData: Boolean
            ) {
                // Each label becomes one tab. All of them share the USER_SUB_ROUTINE_TAB id and
                // differ only by dataId, which is why getItem and onTabNumberChangeEvent match on
                // id and dataId together.
                var list = t.map {
                    Tab(
                        UserCenterExpTab.USER_SUB_ROUTINE_TAB.value,
                        it.title,
                        dataId = it.id,
                        userTag = user
                    )
                }
                // An empty result leaves the previous tab list as it was, which on first load is
                // the empty list, so the pager shows no pages.
                if (list.isNotEmpty()) {
                    replaceTabs(list)
                } else {
                    LogUtils.e("同步打卡数据转换数据为空")
                }
            }

            override fun fetchRoutineDataSuccess(
                t: List<RoutineFeedInfo>,
                loadMore: Boolean,
                noMoreData: Boolean
            ) {
            }

        }).getUserSubRoutineData()
    }

    /**
     * Runs once from initData; ROUTINE loads its tabs later, while every other type fills them at
     * once.
     */
    private fun loadTabData() {
        when (expType) {
            UserExpType.ROUTINE -> {
                loadRoutineTabs()
            }
            UserExpType.TOPIC_AND_ACTIVITY -> {
                // This type has a single tab, so the tab strip is hidden, and count updates go to
                // the title bar in onTabNumberChangeEvent.
                user_sub_tab_layout.visibility = View.GONE
                replaceTabs(createTabs(UserManager.getUser().id))
            }
            else -> {
                replaceTabs(createTabs(UserManager.getUser().id))
            }
        }
    }

    /**
     * Sets a fixed title for each UserExpType; the when must cover every value because its result
     * is assigned.
     */
    private fun setupTitleBar() {
        app_title_bar.titleTv.text = when (expType) {
            UserExpType.ROUTINE -> {
                "打卡成长"
            }
            UserExpType.EXPERIENCE -> {
                "我的经验"
            }
            UserExpType.TOPIC_AND_ACTIVITY -> {
                "话题活动"
            }
            UserExpType.USER_FAV -> {
                "我的收藏"
            }
            UserExpType.USER_LIKED -> {
                "我赞过的"
            }
            UserExpType.USER_PICKED_BEST -> {
                "上首页内容"
            }
        }
        // Hides the menu; the only action handled is back, which closes the activity.
        app_title_bar.showMenu(false)
        app_title_bar.setActionBarListener(object : AppTitleBar.ActionBarListener {
            override fun onHolderClick(v: View) {
            }

            override fun onBackClick(v: View) {
                finish()
            }

            override fun onMenuClick(v: View) {
            }

        })
        // Dark status bar icons on a white bar, with the title bar padded below the status bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.app_white)
            .titleBar(app_title_bar)
            .init()
    }

    /**
     * Gives each tab the custom layout and its page title, and styles the tab at tabIndex as
     * selected. It loops over the adapter count, so tabs past that count are left as they are.
     */
    private fun setupTabViews() {
        for (i in 0 until (info_view_pager.adapter?.count ?: 0)) {
            val tabTitle = info_view_pager.adapter?.getPageTitle(i)
            user_sub_tab_layout.getTabAt(i)?.apply {
                // Setting a new custom view drops any styling applied earlier, so updateTabStyle
                // must run after this line, not before.
                setCustomView(R.layout.user_sub_tab_title_item)
                if (i == tabIndex) {
                    updateTabStyle(this, true)
                } else {
                    updateTabStyle(this)
                }
                val titleTv = this.customView?.findViewById<TextView>(R.id.tab_title_tv)
                titleTv?.text = tabTitle
            }
        }

    }

    /**
     * Must run after initView, since it needs the tab layout already bound to the pager and
     * expType already set.
     */
    override fun initData() {
        user_sub_tab_layout.setSelectedTabIndicator(R.drawable.index_indicator_drawable)
        // The listener keeps each tab's custom view styled to match the selection and records the
        // selected position in tabIndex.
        user_sub_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab restyles it and moves the pager to it again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.apply {
                    updateTabStyle(this, true)
                    info_view_pager.currentItem = this.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.apply {
                    updateTabStyle(this)
                }
            }

            // tabIndex is stored here so a later refreshTabs keeps the highlight on this tab.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    updateTabStyle(this, true)
                    tabIndex = this.position
                }
            }

        })
        // The listener is added before the tabs are filled, so the selection that comes with the
        // first tabs is styled too.
        loadTabData()
    }

    /**
     * Selected tabs get 16sp bold text in text_2 with the indicator image shown. Unselected tabs
     * get 15sp normal text in text_6 with the indicator gone. Null custom views are skipped
     * through safe calls.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, isSelect: Boolean = false) {
        val titleTv = tab.customView?.findViewById<TextView>(R.id.tab_title_tv)
        val indicatorIv = tab.customView?.findViewById<ImageView>(R.id.tab_indicator_iv)
        tab.customView?.isSelected = isSelect
        titleTv?.isSelected = isSelect
        indicatorIv?.isSelected = isSelect
        titleTv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isSelect) 16f else 15f)
        titleTv?.typeface = if (isSelect) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        titleTv?.setTextColor(
            ColorUtils.getColor(
                if (isSelect) R.color.text_2 else R.color.text_6
            )
        )
        indicatorIv?.visibility = if (isSelect) View.VISIBLE else View.GONE
    }

    /**
     * Registers with EventBus, reads the type and creates the pager with its tab strip; initData
     * fills in the tabs after this.
     */
    override fun initView() {
        // Registered here and unregistered in onDestroy, so count events reach this activity
        // during its whole lifetime.
        EventBus.getDefault().register(this)
        // The cast throws if the extra is missing, so the activity has to be started through
        // showActivity or with the same key.
        expType = intent.getSerializableExtra("user_exp_type") as UserExpType
        setupTitleBar()
        // The adapter gets the shared tabCategory, which is still empty here, so the pager starts
        // with zero pages.
        info_view_pager.adapter = ScreenSlidePagerAdapter(supportFragmentManager, tabCategory)
        // Binding the tab strip to the pager makes its tabs follow the adapter's page titles from
        // now on.
        user_sub_tab_layout.setupWithViewPager(info_view_pager)
    }

    /**
     * Unregisters after super so event delivery stops once the activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun createPresenter(): UserSubExperiencePresenter {
        return UserSubExperiencePresenter()
    }

    override fun fetchDataSuccess(
        feeds: List<Feed>,
        loadMore: Boolean,
        noMoreData: Boolean
    ) {

    }

    override fun showError(throwable: Throwable) {
        dismissLoadingDialog()
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    /**
     * Pager adapter over the shared Category; it keeps fragments it has made in two maps and
     * decides on each refresh whether a fragment can stay.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, cate: Category) :
        FragmentStatePagerAdapter(fm) {
        /**
         * The same Category object as tabCategory, so in-place changes from replaceTabs show up
         * here.
         */
        var cate = cate
        /**
         * Maps a pager position to the tab first served there; an entry is never removed or
         * updated unless clearFragmentCache is called.
         */
        private var tabMap = HashMap<Int, Tab>()
        private var fragmentMap = HashMap<String, BaseFragment>()
        fun clearFragmentCache() {
            tabMap = HashMap()
            fragmentMap = HashMap()
        }

        /**
         * The page count follows the tab list, so notifyDataSetChanged is what makes new or
         * removed tabs appear.
         */
        override fun getCount(): Int = cate.tabList.size

        override fun getItem(position: Int): BaseFragment {
            // A position served before is looked up through tabMap and then fragmentMap by tab id.
            // The !! throws if that key has no stored fragment. Fragments are keyed by tab id and
            // dataId, so routine label tabs sharing an id keep separate entries.
            return if (tabMap.containsKey(position)) {
                tabMap[position]?.let {
                    fragmentMap["${it.id}_${it.dataId}"]
                }!!
            } else {
                // A position not seen before takes its tab from the current list and records it in
                // tabMap.
                val tab = cate.tabList[position]
                tabMap[position] = tab
                // Picks the fragment by tab id: routine label tabs pass their dataId, the three
                // routine list tabs use UserSubRoutineFragment, the five content tabs pass their
                // expType, and any other id gets a plain UserSubExpFragment.
                val fragment = when (tab.id) {
                    UserCenterExpTab.USER_SUB_ROUTINE_TAB.value -> {
                        UserSubRoutineChildFragment.newInstance(
                            tab.dataId.toString(),
                            user.id,
                            tab.dataId,
                            tabType = UserCenterExpTab.USER_SUB_ROUTINE_TAB
                        )
                    }
                    UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB.value,
                    UserCenterExpTab.USER_FAV_ROUTINE_TAB.value,
                    UserCenterExpTab.USER_LIKED_ROUTINE_TAB.value -> {
                        UserSubRoutineFragment.newInstance(
                            tab.id,
                            user.id,
                            tab.dataId,
                            true
                        )
                    }
                    UserCenterExpTab.USER_RECOMMEND_EXP_TAB.value,
                    UserCenterExpTab.USER_VIDEO_EXP_TAB.value,
                    UserCenterExpTab.USER_RICH_TEXT_EXP_TAB.value,
                    UserCenterExpTab.USER_FAV_EXP_TAB.value,
                    UserCenterExpTab.USER_LIKED_EXP_TAB.value -> {
                        UserSubExpFragment.newInstance(
                            tab.id,
                            user.id,
                            tab.expType
                        )
                    }
                    UserCenterExpTab.USER_SUB_ACTIVITY_TAB.value -> {
                        UserSubExpFragment.newInstance(tab.id,
                            user.id
                            )
                    }
                    else -> {
                        UserSubExpFragment.newInstance(tab.id,
                            user.id
                        )
                    }
                }
                // The cache key is the tab id and dataId at this position, matching the lookup above.
                fragmentMap["${tab.id}_${tab.dataId}"] = fragment
                fragment
            }
        }

        /**
         * On notifyDataSetChanged, an empty tab list or a fragment whose userTag is not the
         * current user id makes the fragment be removed and rebuilt; otherwise the base class
         * answer keeps it in place.
         */
        override fun getItemPosition(`object`: Any): Int {
            if (cate.tabList.isEmpty()) {
                return POSITION_NONE
            }
            val userTag = (`object` as BaseFragment).userTag
            // A fragment made for another user id counts as stale.
            if (userTag != UserManager.getUser().id) {
                return POSITION_NONE
            }
            // The base FragmentStatePagerAdapter returns POSITION_UNCHANGED, so a fragment for the
            // same user stays in place across refreshes.
            return super.getItemPosition(`object`)
        }

        /**
         * Titles come straight from the tab list, so renaming a Tab and calling refreshTabs is
         * enough to change the label shown.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return cate.tabList[position].name
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    /**
     * Delivered on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabNumberChangeEvent(data: UserSubTabNumberEvent) {
        // For every other type, the tab whose id matches the event's tab and whose dataId matches
        // routineId is renamed with the new count. If no tab matches, nothing is renamed, but the
        // tabs are still rebuilt.
        if (expType != UserExpType.TOPIC_AND_ACTIVITY) {
            val tab = tabCategory.tabList.find {
                it.id == data.tab.value && it.dataId == data.routineId
            }
            tab?.apply {
                name = buildTabTitle(data.tab, data.number, event = data)
            }
            // Runs even when nothing was renamed, so each event rebuilds the tab views.
            refreshTabs()
        } else {
            // This type hides the tab strip, so the counted title replaces the title bar text.
            app_title_bar.titleTv.text = buildTabTitle(data.tab, data.number, event = data)
        }
    }
}
