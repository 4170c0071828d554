/*
 * Shows one user-center routine list as a tab strip over a ViewPager of child fragments, one page
 * per label the presenter returns. onCreate reads the arguments, and initData picks a presenter
 * request from tabId. The presenter answers through fetchRoutineDataLabelListSuccess, which builds
 * category.subTabList and attaches the pager adapter. The adapter reads that same Category, so
 * later EventBus count updates only need to edit a tab name and call refreshPager. EventBus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.galvidex.springhalo.fragment

import android.database.DataSetObserver
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.galvidex.springhalo.R
import com.galvidex.springhalo.UserCenterExpTab
import com.galvidex.springhalo.customview.EmptyCoverView
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.IRoutineType
import com.galvidex.springhalo.data.RoutineFeedInfo
import com.galvidex.springhalo.data.RoutineLabel
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.UserSubTab
import com.galvidex.springhalo.eventlistener.UserSubTabNumberEvent
import com.galvidex.springhalo.presenter.UserSubRoutinePresenter
import com.galvidex.springhalo.view.UserSubRoutineView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserSubRoutineFragment : BaseFragment(),UserSubRoutineView {
    /**
     * Decides which presenter request loadTabData makes and which empty-cover type
     * updateEmptyState picks.
     */
    private var tabId = ""
    private var userId = ""
    private val routineTypes = mutableListOf<IRoutineType>()
    private val category = Category(ArrayList())
    private val presenter = UserSubRoutinePresenter(this)
    /**
     * Used only by the sub-routine tab's request.
     */
    private var routineId = 0
    private var fragType = 0
    /**
     * Kept by onTabSelected so that updateTabTitles, which replaces every custom tab view, can
     * restore the highlighted tab.
     */
    private var selectedTabIndex = 0
    /**
     * Only sets the TabLayout's visibility in initView, not whether tabs are built.
     */
    private var routineTabEnable = false
    override fun fetchRoutineDataSuccess(t: List<RoutineFeedInfo>, loadingMore: Boolean, noMoreData: Boolean) {
        // Only logs the items.
        LogUtils.e("t:$t")
    }
    override fun fetchRoutineDataLabelListSuccess(t: List<RoutineLabel>, loadingMore: Boolean, noMoreData: Boolean) {
        // loadingMore and noMoreData are not used here.
        populateTabs(t)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_user_sub_routine
    }

    override fun initData() {
        loadTabData()
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        view?.findViewById<TabLayout>(R.id.routine_tab_tl)?.apply {
            // Visibility is set once from the argument and not changed later.
            visibility = if (routineTabEnable) {
                View.VISIBLE
            } else {
                View.GONE
            }

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Reselecting restyles the tab and sets the pager to the tab's position again.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    tab?.run {
                        setTabSelectedState(this, true)
                        this@UserSubRoutineFragment.view?.findViewById<ViewPager>(R.id.data_vp)?.setCurrentItem(position)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.run {
                        setTabSelectedState(this, false)
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.run {
                        setTabSelectedState(this, true)
                        // Stored so the selection survives the next updateTabTitles rebuild.
                        selectedTabIndex = this.position
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, every field keeps its declared default.
        arguments?.run {
            tabId = getString(ARG_TAB_ID, "")
            userId = getString(ARG_USER_ID, "")
            routineId = getInt(ARG_USER_ROUTINE_ID, 0)
            routineTabEnable = getBoolean(ARG_USER_ROUTINE_TAB_ENABLE, false)
            fragType = getInt(ARG_FRAG_TYPE, 0)
            setUserTag(userId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler edits tab views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTabEvent(data: UserSubTabNumberEvent) {
        // Matches on the string form of routineId against UserSubTab.id, which populateTabs built
        // from the label id; e.g. routineId 12, tabName "Run", number 3 gives name "Run·3". If no
        // tab matches, nothing changes.
        category.subTabList.find { it.id == data.routineId.toString() }?.run {
            name = "${data.tabName}·${data.number}"
            refreshPager()
        }

    }

    private fun loadTabData() {
        // Only the recommend tab shows the hint text. A tabId that matches no branch makes no
        // request, so no tabs are ever built.
        if (tabId == UserCenterExpTab.USER_RECOMMEND_ROUTINE_TAB.value) {
            view?.findViewById<TextView>(R.id.routine_hint_view_tv)?.run {
                visibility = View.VISIBLE
            }
            presenter.getUserSelectedTopData(0, false)
        } else if (tabId == UserCenterExpTab.USER_FAV_ROUTINE_TAB.value) {
            presenter.getFavouriteData(0, false)
        } else if (tabId == UserCenterExpTab.USER_LIKED_ROUTINE_TAB.value) {
            presenter.getUserLikeData(0, false)
        } else if (tabId == UserCenterExpTab.USER_SUB_ROUTINE_TAB.value) {
            presenter.getUserSubRoutineData(routineId, false)
        }
    }

    private fun populateTabs(labels: List<RoutineLabel>) {
        val tabLayout = view?.findViewById<TabLayout>(R.id.routine_tab_tl)
        //只在首次加载时创建标签
        if (category.subTabList.isEmpty()) {
            // Every tab's userTag is the current user's id, which getItemPosition later compares
            // against.
            val user = UserManager.user
            // map is used only for its side effect. Each label becomes a tab named "title·num"
            // with dataCount set to num.
            labels.map {
                category.subTabList.add(UserSubTab(id = "${it.id}", name = "${it.title}·${it.num}", tabType = UserCenterExpTab.creator(tabId), dataCount = it.num, userTag = user.id))
            }
            // The adapter shares this Category instance, so later edits to subTabList show up
            // through getCount and getPageTitle.
            val pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, category)
            view?.apply {
                val viewPager = findViewById<ViewPager>(R.id.data_vp)
                viewPager.adapter = pagerAdapter
                // The empty cover is worked out once when the adapter is attached, and again on
                // each data-set change, such as the one refreshPager triggers.
                pagerAdapter.registerDataSetObserver(object : DataSetObserver() {
                    override fun onChanged() {
                        super.onChanged()
                        updateEmptyState()
                    }
                })
                updateEmptyState()
                // setupWithViewPager recreates tabs from the adapter's titles, so updateTabTitles
                // must run afterwards to install the custom views.
                tabLayout?.setupWithViewPager(viewPager)
                updateTabTitles()
            }
        }
    }

    private fun setTabSelectedState(tab: TabLayout.Tab, isSelected: Boolean = false) {
        val titleTv = tab.customView?.findViewById<TextView>(R.id.tab_title_tv)
        tab.customView?.isSelected = isSelected
        titleTv?.isSelected = isSelected
        // Selected tabs use accent_2; the others use text_6.
        titleTv?.setTextColor(ColorUtils.getColor(if (isSelected) R.color.accent_2 else R.color.text_6))
    }


    /**
     * Each call inflates a fresh custom view for every tab, then restyles it from selectedTabIndex
     * and sets its text from the adapter title.
     */
    private fun updateTabTitles() {
        val pagerAdapter = view?.findViewById<ViewPager>(R.id.data_vp)?.adapter
        val totalCount = pagerAdapter?.count ?: 0
        for (currentIndex in 0 until totalCount) {
            val pageTitle = view?.findViewById<ViewPager>(R.id.data_vp)?.adapter?.getPageTitle(currentIndex)
            val tab = view?.findViewById<TabLayout>(R.id.routine_tab_tl)?.getTabAt(currentIndex)
            tab?.run {
                setCustomView(R.layout.user_sub_routine_holder_tab_title_item)
                if (currentIndex == selectedTabIndex) {
                    setTabSelectedState(this, true)
                } else {
                    setTabSelectedState(this, false)
                }
                customView?.findViewById<TextView>(R.id.tab_title_tv)?.run {
                    text = pageTitle
                }
            }
        }
    }

    private fun refreshPager() {
        val pager = view?.findViewById<ViewPager>(R.id.data_vp)
        pager?.adapter?.run {
            // This makes the pager query getItemPosition for each page and fires the observer
            // registered in populateTabs, which reruns updateEmptyState.
            notifyDataSetChanged()
            updateTabTitles()
        }
    }

    private fun updateEmptyState() {
        val emptyView = view?.findViewById<EmptyCoverView>(R.id.user_sub_routine_empty_v)
        // The cover depends on whether any tab has a positive count. Counts [0, 0] or an empty
        // list show it; counts [0, 4] dismiss it.
        val tabMark = category.subTabList.find {
            it.dataCount > 0
        }
        LogUtils.e("tabMark:$tabMark")
        if (tabMark == null) {
            when {
                // Favourite and liked tabs get their own cover types. Every other tabId falls back
                // to NO_EXP_DATA.
                tabId == UserCenterExpTab.USER_FAV_ROUTINE_TAB.value -> {
                    emptyView?.setCoverType(EmptyType.NO_FAV_DATA)
                }
                tabId == UserCenterExpTab.USER_LIKED_ROUTINE_TAB.value -> {
                    emptyView?.setCoverType(EmptyType.NO_LIKED_DATA)
                }
                else -> {
                    emptyView?.setCoverType(EmptyType.NO_EXP_DATA)
                }
            }
            emptyView?.show()
        } else {
            // tabMark was found in subTabList, so the list is non-empty here and the cover is
            // dismissed.
            if (category.subTabList.isEmpty()) {
                when {
                    tabId == UserCenterExpTab.USER_FAV_ROUTINE_TAB.value -> {
                        emptyView?.setCoverType(EmptyType.NO_FAV_DATA)
                    }
                    tabId == UserCenterExpTab.USER_LIKED_ROUTINE_TAB.value -> {
                        emptyView?.setCoverType(EmptyType.NO_LIKED_DATA)
                    }
                    else -> {
                        emptyView?.setCoverType(EmptyType.NO_EXP_DATA)
                    }
                }
                emptyView?.show()
            } else {
                emptyView?.dismiss()
            }
        }
    }

    /**
     * The loading, network and error callbacks do nothing in this fragment.
     */
    override fun showLoading() {
    }

    override fun hideLoading() {

    }

    override fun onNetDisconnected() {

    }

    override fun onNetConnected() {

    }

    override fun showError(e: Throwable) {

    }

    companion object {
        const val ARG_TAB_ID = "tab_id"
        const val ARG_USER_ID = "user_id"
        const val ARG_USER_ROUTINE_ID = "routine_id"
        const val ARG_USER_ROUTINE_TAB_ENABLE = "routine_tab_enable"
        const val ARG_FRAG_TYPE = "k_frag_type"
        @JvmStatic
        fun newInstance(tabId: String, userId: String, routineId: Int = 0, routineTabEnable: Boolean = false) =
                UserSubRoutineFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TAB_ID, tabId)
                        putString(ARG_USER_ID, userId)
                        putInt(ARG_USER_ROUTINE_ID, routineId)
                        putBoolean(ARG_USER_ROUTINE_TAB_ENABLE, routineTabEnable)

                    }
                }
    }

    /**
     * Caches the tab seen at each position and the child fragment for each tab id, so getItem
     * returns the same instance for a position once it has been created.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var cate: Category) :
            FragmentStatePagerAdapter(fm) {
        var tabMap = HashMap<Int, UserSubTab>()
        var fragmentMap = HashMap<String, UserSubRoutineChildFragment>()
        /**
         * Replaces both maps with new empty ones, dropping every cached fragment.
         */
        fun clearFragmentCache() {
            tabMap = HashMap()
            fragmentMap = HashMap()
        }

        override fun getCount(): Int {
            return cate.subTabList.size
        }

        override fun getItem(position: Int): Fragment {
            // The !! calls rely on the else branch always filling both maps together for a
            // position.
            return if (tabMap.containsKey(position)) {
                val tab = tabMap[position]
                fragmentMap[tab!!.id]!!
            } else {
                tabMap[position] = cate.subTabList[position]
                // routineId comes from id.toInt(). That works because populateTabs builds each id
                // from a label's numeric id.
                val fragment = UserSubRoutineChildFragment.newInstance(
                        tabId = cate.subTabList[position].id,
                        userId = UserManager.user.id, routineId = cate.subTabList[position].id.toInt(),
                        tabType = cate.subTabList[position].tabType
                )
                //存进Map
                fragmentMap[cate.subTabList[position].id] = fragment
                fragment
            }
        }

        override fun getItemPosition(obj: Any): Int {
            // An empty list marks every page for removal.
            if (cate.subTabList.isEmpty()) return POSITION_NONE
            // The cast holds because getItem only creates UserSubRoutineChildFragment pages. Pages
            // tagged with the current user's id keep their place; any other page is removed and
            // recreated.
            val isCurrentUsersPage = (obj as UserSubRoutineChildFragment).getUserTag() == UserManager.user.id
            return if (isCurrentUsersPage) {
                POSITION_UNCHANGED
            } else
                POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Reads the live name, so renames from onReceiveTabEvent appear after refreshPager.
            return cate.subTabList[position].name
        }
    }
}
