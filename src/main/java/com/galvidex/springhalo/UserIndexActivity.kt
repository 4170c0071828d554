/*
 * Shows the profile of the user held in UserManager.user. The screen has a title bar, avatar,
 * follow and fan counts, signature, tag and verify icon, plus a two-tab pager of UserExpFragment
 * pages. initView binds everything once, attaches a ScreenSlidePagerAdapter over the shared
 * tabCategory, then calls refreshAll, which rebinds the header and rebuilds the tab list in place.
 * Three EventBus subscriptions, live between initView and onDestroy, rerun refreshAll on the main
 * thread. The adapter caches fragments, and getItemPosition decides after each refresh which pages
 * survive.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.UserInfoChangeEvent
import com.galvidex.springhalo.eventlistener.UserPostCountChangeEvent
import com.galvidex.springhalo.fragment.UserExpFragment
import com.galvidex.springhalo.fragment.share.ShareFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.UserPresenter
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView
import com.galvidex.springhalo.view.UserView

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserIndexActivity : BaseActivity<UserView, UserPresenter>(), UserView, LikeAndFavorView {

    /**
     * The presenter, network and like/favor callbacks below have empty bodies, so none of them
     * changes the screen. Every visible update comes from initView and refreshAll.
     */
    override fun favorFail() {
    }

    override fun favorSuccess() {
    }

    override fun unFavorSuccess() {
    }

    override fun unLikeSuccess() {
    }


    override fun likeFail() {
    }

    override fun likeSuccess() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    override fun showError(e: Throwable) {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }
    override fun loadUserError() {
    }

    override fun showUser(user: com.galvidex.springhalo.data.User) {
    }

    private var arrayList: java.util.ArrayList<Tab> = ArrayList<Tab>()
    /**
     * refreshTabs clears and refills tabCategory.tabList in place. The adapter keeps a reference
     * to this same Category, so getCount and getPageTitle see the new tabs after
     * notifyDataSetChanged.
     */
    private var tabCategory = Category(arrayList)

    /**
     * Runs on every refreshAll, each time setting the title content and the listener again.
     */
    private fun setupTitleBar(user: User) {
        val actionBarView = findViewById<AppTitleBar>(R.id.app_title_bar)

        // Nickname on top and share id below. Tapping the group copies the share id to the
        // clipboard and shows a toast.
        actionBarView.setTitleGroupInfo(
            topContent = user.nickName,
            bottomContent = "星球ID " + user.shareId,
            action = {
                ContentHelper.copyToClipBoard(baseContext, user.shareId)
                ToastUtils.showShort(StringUtils.getString(R.string.user_id_has_copied_toast))
            }
        )

        actionBarView.setActionBarListener(object : AppTitleBar.ActionBarListener {
            override fun onMenuClick(v: View) {
                // Reads UserManager.user when the menu is tapped rather than the user parameter,
                // so the dialog shares whoever is current at that moment.
                ShareFragment.newInstance(
                    imgUrl = UserManager.user.avatar,
                    shareId = UserManager.user.shareId,
                    name = UserManager.user.nickName
                ).show(supportFragmentManager, "tag_share_dialog")
            }
            override fun onHolderClick(v: View) {
            }

            override fun onBackClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Rebinds the header views from the given user; refreshAll passes UserManager.user. Counts go
     * through Utils.formatCount. liked_me_tv shows helpfulClikingNum, a different field from the
     * helpfulClikedNum used in the like tab title.
     */
    private fun bindUserInfo(user: User) {
        setupTitleBar(user)
        Glide.with(baseContext).load(user?.avatar).apply(
            RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)
        ).into(findViewById<CircleImageView>(R.id.me_photo))
        findViewById<TextView>(R.id.follow_me_tv).text = Utils.formatCount(user.followingNum)
        findViewById<TextView>(R.id.fun_me_tv).text = Utils.formatCount(user.followerNum)
        findViewById<TextView>(R.id.liked_me_tv).text = Utils.formatCount(user.helpfulClikingNum)
        findViewById<TextView>(R.id.user_sign).text = user?.signature
        // user_des is made visible only for a non-empty tag and is hidden and cleared otherwise.
        if (user.tag.length > 0) {
            findViewById<TextView>(R.id.user_des).visibility = View.VISIBLE
            findViewById<TextView>(R.id.user_des).text = user?.tag
        } else {
            findViewById<TextView>(R.id.user_des).visibility = View.GONE
            findViewById<TextView>(R.id.user_des).text = ""
        }

        // UserManager picks the verify badge from user.type.
        UserManager.setUserVerifyIcon(user.type, findViewById<CircleImageView>(R.id.me_photo_vip))
    }

    /**
     * Wires header taps to web pages. follow_me_tv and guan_zhu_tv open the same following page,
     * and fen_si_tv and fun_me_tv open the same fans page. Each URL is built at tap time and puts
     * the current user's id in both userId and aimUserId.
     */
    override fun initData() {
        findViewById<TextView>(R.id.follow_me_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val url =
                    "https://h5.app.example/src/views/guanzhu.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2"
                WebViewActivity.showActivity(baseContext, url, "关注")
            }
        })

        findViewById<TextView>(R.id.guan_zhu_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val url =
                    "https://h5.app.example/src/views/guanzhu.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2"
                WebViewActivity.showActivity(baseContext, url, "关注")
            }
        })

        findViewById<TextView>(R.id.fen_si_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val url =
                    "https://h5.app.example/src/views/fans.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2"
                WebViewActivity.showActivity(baseContext, url, "粉丝")
            }
        })

        findViewById<TextView>(R.id.fun_me_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val url =
                    "https://h5.app.example/src/views/fans.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2"
                WebViewActivity.showActivity(baseContext, url, "粉丝")
            }
        })
        // Opens the profile edit page, passing the remaining WebViewActivity.showActivity
        // arguments positionally as shown.
        findViewById<Button>(R.id.change_info_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                WebViewActivity.showActivity(baseContext, "https://h5.app.example/src/views/updatePerson.html", getString(R.string.update_user_info), false, false, false,null,null,null,false,true)
            }
        })
    }

    /**
     * The adapter is attached before refreshAll, so refreshTabs finds a non-null adapter and
     * notifies it about the freshly filled tab list. Registering with EventBus here pairs with the
     * unregister in onDestroy.
     */
    override fun initView() {
        EventBus.getDefault().register(this)

        // The header binding below repeats bindUserInfo, and refreshAll at the end binds it again.
        // Only bindUserInfo hides user_des when the tag is empty.
        val user = UserManager.user
        setupTitleBar(user)
        Glide.with(this).load(user?.avatar).apply(
            RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)
        ).into(findViewById<CircleImageView>(R.id.me_photo))

        findViewById<TextView>(R.id.follow_me_tv).text = Utils.formatCount(user.followingNum)
        findViewById<TextView>(R.id.fun_me_tv).text = Utils.formatCount(user.followerNum)
        findViewById<TextView>(R.id.liked_me_tv).text = Utils.formatCount(user.helpfulClikingNum)

        findViewById<TextView>(R.id.user_sign).text = user?.signature
        if (user.tag.length > 0) {
            findViewById<TextView>(R.id.user_des).visibility = View.VISIBLE
            findViewById<TextView>(R.id.user_des).text = user?.tag
        }
        UserManager.setUserVerifyIcon(user.type, findViewById<CircleImageView>(R.id.me_photo_vip))
        val mViewPager: ViewPager = findViewById<ViewPager>(R.id.htab_viewpager)
        val mScreenSlidePagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager, tabCategory)
        mViewPager.adapter = mScreenSlidePagerAdapter
        val tabLayout: TabLayout = findViewById<TabLayout>(R.id.htab_tabs)
        // setupWithViewPager makes the TabLayout follow the adapter, so tab titles are rebuilt
        // from getPageTitle whenever refreshTabs notifies a change.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.htab_viewpager))
        refreshAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * ThreadMode.MAIN lets each of the three subscriptions touch views, whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserPostCountChangeEvent(data: UserPostCountChangeEvent) {
        refreshAll()
    }

    /**
     * EventBus tells the two reloadPage overloads apart by parameter type: ReLoad here and
     * UserInfoChangeEvent below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: ReLoad) {
        refreshAll()
    }


    /**
     * White status bar with dark icons; fitsSystemWindows keeps the content below the bar.
     */
    override fun setStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.app_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * BaseActivity hooks supplying the presenter and the layout resource for this activity.
     */
    override fun createPresenter() = UserPresenter()


    override fun createView() = R.layout.user_index_activity_layout

    companion object {
        /**
         * Takes no user, because the screen always reads UserManager.user. The context only builds
         * the Intent; ActivityUtils.startActivity launches it.
         */
        fun showActivity(context: Context) {
            val intent = Intent(context, UserIndexActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
    }



    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var cate: Category) :
        FragmentStatePagerAdapter(fm) {
        /**
         * tabMap maps a position to its Tab, and fragmentMap maps that tab's id to its fragment.
         * Together they make getItem return the same fragment for a position until
         * clearFragmentCache swaps in empty maps.
         */
        var tabMap = HashMap<Int, Tab>()
        var fragmentMap = HashMap<String, UserExpFragment>()

        public fun clearFragmentCache() {
            tabMap = HashMap<Int, Tab>()
            fragmentMap = HashMap<String, UserExpFragment>()
        }

        override fun getCount(): Int = cate.tabList.size

        /**
         * Example: the first call for position 1 stores tab 1, builds a fragment from its id and
         * UserManager.user.id, and caches it; a later call for position 1 returns that fragment.
         * The !! relies on both maps being filled together below.
         */
        override fun getItem(position: Int): Fragment {
            if (tabMap.containsKey(position)) {
                val tab = tabMap.get(position)
                return fragmentMap.get(tab!!.id)!!
            }
            tabMap.put(position, cate.tabList.get(position))
            val fragment = UserExpFragment.newInstance(cate.tabList.get(position).id, UserManager.user.id)
            fragmentMap.put(cate.tabList.get(position).id, fragment)
            return fragment
        }

        // Fragments built for another user are dropped and recreated.
        override fun getItemPosition(obj: Any): Int =
            if (cate.tabList.isEmpty()) {
                // An empty tab list drops every page.
                PagerAdapter.POSITION_NONE;
            } else {
                // The cast holds because getItem only creates UserExpFragment. Example: a fragment
                // with userTag A gets POSITION_NONE while UserManager.user.id is B. With equal ids
                // it stays, so a refresh for the same user keeps its pages even though the maps
                // were emptied.
                if ((obj as UserExpFragment).userTag != UserManager.user.id) {
                    PagerAdapter.POSITION_NONE;
                } else {
                    PagerAdapter.POSITION_UNCHANGED
                }
            }

        /**
         * Titles come straight from the tabs refreshTabs built, formatted counts included.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return cate.tabList.get(position).name
        }

    }
    /**
     * Rebuilds the experience and liked tabs from the current user. Each title is a label, a
     * middle dot and Utils.formatCount of documentNum or helpfulClikedNum, and each tab carries
     * the user id as its last argument.
     */
    private fun refreshTabs() {
        val userId = UserManager.user.id
        val user = UserManager.user


        tabCategory.tabList.clear()
        tabCategory.tabList.addAll(
            arrayOf(
                Tab(
                    UserTabId.USER_EXP.value,
                    "经验·${Utils.formatCount(user.documentNum)}",
                    "",
                    false,
                    userId
                ),
                Tab(
                    UserTabId.USER_LIKE.value,
                    "赞过·${Utils.formatCount(user.helpfulClikedNum)}",
                    "",
                    false,
                    userId
                ),
            )
        )
        // The null check covers a call before initView attaches the adapter. Clearing the cache
        // before notifying means any page dropped by getItemPosition is rebuilt by getItem with
        // the new tab and user.
        if (findViewById<ViewPager>(R.id.htab_viewpager).adapter != null) {
            (findViewById<ViewPager>(R.id.htab_viewpager).adapter as ScreenSlidePagerAdapter).clearFragmentCache()
            (findViewById<ViewPager>(R.id.htab_viewpager).adapter as ScreenSlidePagerAdapter).notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: UserInfoChangeEvent) {
        refreshAll()
    }

    /**
     * Header first, then tabs. initView and every event handler go through here.
     */
    private fun refreshAll() {
        bindUserInfo(UserManager.user)
        refreshTabs()
    }

}
