/*
 * Shows the signed-in user's profile screen: header views filled from the user cached in
 * UserManager, header buttons that open web pages or a share dialog, and a ViewPager of content
 * tabs. initView binds the cached user and installs the pager adapter over the shared tabCategory,
 * and initData wires the follow, fan and edit links. A ReLoad or UserInfoChangeEvent from EventBus
 * triggers loadUserInfo, which fetches the profile, keeps the stored credentials, saves the result
 * and then runs bindUser and refreshTabs. If the fetch fails, the cached user is rebound and the
 * tabs are rebuilt instead.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.LoginUser
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.UserInfoChangeEvent
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.fragment.UserExpFragment
import com.galvidex.springhalo.fragment.share.ShareFragment
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.Utils
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers with EventBus in initView and unregisters only in onDestroy, so events can arrive
 * while no view exists; the handlers' work checks for that.
 */
class UserFragment : BaseFragment() {


    companion object {
        fun newInstance() = UserFragment()
    }

    private var tabIndex = 0

    /**
     * Both outcomes end in bindUser followed by refreshTabs. Success uses the fresh profile and
     * failure uses the cached one, so the tabs are rebuilt either way.
     */
    private fun loadUserInfo() {
        NetworkManager.request.getUserInfo("")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<LoginUser> {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // The reply can come after the view is destroyed, and bindUser and
                        // refreshTabs call requireView, which throws without a view.
                        if (view == null) return
                        bindUser(UserManager.getUser())
                        refreshTabs()
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: LoginUser) {
                        // Keep the stored credentials when replacing the profile data
                        var newUser = t.user
                        var oldUser = UserManager.getUser()
                        newUser.appkey = oldUser.appkey
                        newUser.appsecret = oldUser.appsecret
                        newUser.refresh_token = oldUser.refresh_token
                        newUser.access_token = oldUser.access_token
                        newUser.isAppUser = oldUser.isAppUser
                        // The user is saved before the view check, so the store is updated even
                        // when the screen is gone.
                        UserManager.saveUser(newUser)
                        if (view == null) return
                        // The header is bound from the value read back from UserManager, not
                        // directly from newUser.
                        bindUser(UserManager.getUser())
                        refreshTabs()
                    }
                })

    }

    private fun refreshTabs() {
        var uid = UserManager.getUser().id
        var user = UserManager.getUser()

        // The list is changed in place because the adapter holds this same Category as cate;
        // replacing the object would leave the adapter on the old list.
        tabCategory.tabList.clear()
        tabCategory.tabList.addAll(listOf(
                Tab(UserTabId.USER_EXP.value, "经验·${Utils.formatCount(user.documentNum)}", userTag = uid),
                Tab(UserTabId.USER_LIKE.value, "赞过·${Utils.formatCount(user.helpfulClikedNum)}", userTag = uid),
                Tab(UserTabId.USER_FAV.value, "收藏·${Utils.formatCount(user.bookmarkNum)}", userTag = uid),
                Tab(UserTabId.USER_ACTIVITY.value, "活动·${Utils.formatCount(user.activityNum)}", userTag = uid)
        ))

        // The adapter is null until initView sets it. Clearing the cache first makes getItem build
        // new pages. notifyDataSetChanged then asks getItemPosition about each existing page and
        // lets TabLayout re-read the titles with the new counts.
        if (requireView().findViewById<ViewPager>(R.id.htab_viewpager).adapter != null) {

            (requireView().findViewById<ViewPager>(R.id.htab_viewpager).adapter!! as ScreenSlidePagerAdapter).clearFragmentCache()
            (requireView().findViewById<ViewPager>(R.id.htab_viewpager).adapter!!).notifyDataSetChanged()

        }


    }

    override fun onNetConnected() {

    }

    override fun onNetDisconnected() {

    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_layout

    }

    override fun initView() {

        // The check prevents a second registration when initView runs again for a recreated view,
        // because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<ImageButton>(R.id.change_setup_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@UserFragment.activity, SettingsActivity::class.java)
                startActivity(intent)
            }
        })

        requireView().findViewById<ImageButton>(R.id.search_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The user id is read when the button is tapped, so the URL follows the user saved
                // at that moment.
                WebViewActivity.showActivity(this@UserFragment.context,
                        "https://h5.app.example/src/views/searchPages.html?userId=" + UserManager.getUser().id + "&platform=2",
                        "搜索")
            }
        })


        requireView().findViewById<ImageButton>(R.id.share_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Avatar, share id and nickname are read from the stored user at tap time.
                val dialog = ShareFragment.newInstance(UserManager.getUser().avatar, UserManager.getUser().shareId, UserManager.getUser().nickName)
                dialog.show(fragmentManager!!, "tag_share_dialog")
            }
        })



        var user = UserManager.getUser()

        // This header binding repeats bindUser. The difference is that the id label's copy
        // listener is installed only here.
        Glide.with(this).load(user.avatar).apply(RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)).into(requireView().findViewById<CircleImageView>(R.id.me_photo))
        requireView().findViewById<TextView>(R.id.follow_me_tv).text = Utils.formatCount(user.followingNum)
        requireView().findViewById<TextView>(R.id.fun_me_tv).text = Utils.formatCount(user.followerNum)
        requireView().findViewById<TextView>(R.id.liked_me_tv).text = Utils.formatCount(user.helpfulClikingNum)
        requireView().findViewById<TextView>(R.id.user_name_tv).text = user.nickName
        (requireView().findViewById<TextView>(R.id.user_id_tv)).apply {
            text = "星球ID " + user.shareId
            // The copied id is the one read from user here. bindUser later changes the text but not
            // this listener.
            setOnClickListener {
                ContentHelper.copyToClipBoard(requireContext(), user.shareId)
                ToastUtils.showShort(StringUtils.getString(R.string.user_id_has_copied_toast))
            }
        }

        requireView().findViewById<TextView>(R.id.user_sign).text = user.signature
        // An empty tag hides the label and clears its text rather than showing an empty line.
        if (user.tag.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.user_des).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_des).text = user.tag
        } else {
            requireView().findViewById<TextView>(R.id.user_des).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.user_des).text = ""
        }
        UserManager.setUserVerifyIcon(user.type, requireView().findViewById(R.id.me_photo_vip))


        // tabCategory starts with an empty list and only refreshTabs fills it, so the pager has
        // zero pages until a reload event's fetch finishes.
        requireView().findViewById<ViewPager>(R.id.htab_viewpager).setAdapter(ScreenSlidePagerAdapter(childFragmentManager, tabCategory))
        // The tab labels come from the adapter's getPageTitle.
        requireView().findViewById<TabLayout>(R.id.htab_tabs).setupWithViewPager(requireView().findViewById(R.id.htab_viewpager))

    }

    override fun initData() {
        // The count and its caption open the same page, with both userId and aimUserId set to the
        // current user's id.
        requireView().findViewById<TextView>(R.id.follow_me_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.showActivity(this@UserFragment.context,
                        "https://h5.app.example/src/views/guanzhu.html?userId=" + UserManager.getUser().id + "&aimUserId=" + UserManager.getUser().id + "&platform=2", "关注")
            }
        })

        requireView().findViewById<TextView>(R.id.guan_zhu_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.showActivity(this@UserFragment.context,
                        "https://h5.app.example/src/views/guanzhu.html?userId=" + UserManager.getUser().id + "&aimUserId=" + UserManager.getUser().id + "&platform=2", "关注")
            }
        })

        requireView().findViewById<TextView>(R.id.fen_si_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.showActivity(this@UserFragment.context,
                        "https://h5.app.example/src/views/fans.html?userId=" + UserManager.getUser().id + "&aimUserId=" + UserManager.getUser().id + "&platform=2", "粉丝")
            }
        })

        requireView().findViewById<TextView>(R.id.fun_me_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.showActivity(this@UserFragment.context,
                        "https://h5.app.example/src/views/fans.html?userId=" + UserManager.getUser().id + "&aimUserId=" + UserManager.getUser().id + "&platform=2", "粉丝")
            }
        })

        requireView().findViewById<Button>(R.id.change_info_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // changeUserInfo = true is passed only for the profile-edit page.
                WebViewActivity.showActivity(this@UserFragment.context, "https://h5.app.example/src/views/updatePerson.html", getString(R.string.update_user_info),
                        changeUserInfo = true)
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView keeps the events flowing while the view
        // is gone, which is why the view checks in loadUserInfo exist.
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * EventBus picks between the two reloadPage overloads by event type, and both deliver on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: ReLoad) {
        loadUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: UserInfoChangeEvent) {
        loadUserInfo()
    }

    /**
     * context!! throws if the fragment is detached. Both callers return early when view is null
     * before reaching here.
     */
    private fun bindUser(user: User) {

        Glide.with(context!!).load(user.avatar).apply(RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)).into(requireView().findViewById<CircleImageView>(R.id.me_photo))
        requireView().findViewById<TextView>(R.id.follow_me_tv).text = Utils.formatCount(user.followingNum)
        requireView().findViewById<TextView>(R.id.fun_me_tv).text = Utils.formatCount(user.followerNum)
        requireView().findViewById<TextView>(R.id.liked_me_tv).text = Utils.formatCount(user.helpfulClikingNum)
        requireView().findViewById<TextView>(R.id.user_name_tv).text = user.nickName
        requireView().findViewById<TextView>(R.id.user_id_tv).text = "星球ID " + user.shareId
        requireView().findViewById<TextView>(R.id.user_sign).text = user.signature
        if (user.tag.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.user_des).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.user_des).text = user.tag
        } else {
            requireView().findViewById<TextView>(R.id.user_des).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.user_des).text = ""
        }
        UserManager.setUserVerifyIcon(user.type, requireView().findViewById(R.id.me_photo_vip))
    }

    /**
     * This single instance is shared with ScreenSlidePagerAdapter, and refreshTabs refills its
     * tabList.
     */
    val tabCategory = Category(tabList = arrayListOf())

    /**
     * Caches each page it creates so repeated getItem calls for a position return the same
     * UserExpFragment until clearFragmentCache.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, cate: Category) : FragmentStatePagerAdapter(fm) {

        // tabMap maps a pager position to its Tab, and fragmentMap maps a tab id to its page. The
        // two maps are filled together and cleared together.
        private var tabMap = hashMapOf<Int, Tab>()
        private var fragmentMap = hashMapOf<String, UserExpFragment>()
        var cate = cate
        val userId = UserManager.getUser().id

        fun clearFragmentCache() {
            // New empty maps make every later getItem build a new fragment from the current
            // tabList.
            tabMap = hashMapOf<Int, Tab>()
            fragmentMap = hashMapOf<String, UserExpFragment>()
        }

        override fun getCount(): Int = cate.tabList.size

        override fun getItem(position: Int): Fragment {

            return if (tabMap.containsKey(position)) {
                // The !! holds because a position enters tabMap only in the same step that puts
                // its tab id into fragmentMap.
                fragmentMap[tabMap[position]!!.id]!!
            } else {
                // Example: the first call for position 2 stores tabList[2], the favourites tab,
                // builds its fragment for the current user id and returns it. Later calls for
                // position 2 return that cached fragment.
                tabMap[position] = cate.tabList[position]
                var f = UserExpFragment.newInstance(cate.tabList[position].id, UserManager.getUser().id)
                fragmentMap[cate.tabList[position].id] = f
                f
            }
        }

        override fun getItemPosition(obj: Any): Int {

            // An empty tab list marks every existing page for removal.
            if (cate.tabList.isEmpty()) return PagerAdapter.POSITION_NONE

            // Pages built for another user are recreated
            return if ((obj as UserExpFragment).userTag != UserManager.getUser().id) {
                PagerAdapter.POSITION_NONE
            } else {
                PagerAdapter.POSITION_UNCHANGED
            }

        }


        override fun getPageTitle(position: Int): CharSequence? {

            // The name already includes the formatted count that refreshTabs put in it, so titles
            // change only when refreshTabs runs.
            return cate.tabList[position].name
        }
    }


}
