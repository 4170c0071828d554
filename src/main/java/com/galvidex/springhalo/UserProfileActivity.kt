/*
 * Shows one user's profile screen: the user id comes from the launching intent or, failing that, a
 * stored preference, and every resume asks the presenter for that user. The presenter answers
 * through showUser, which fills the header, the follow toggle and the badge, keeps the share data,
 * and on the first answer adds two tabs to the shared category so the pager adapter creates one
 * UserExpFragment per tab. The share button works only after a user has been loaded, since it
 * needs the stored share id. The follower and following counters open in-app web pages, but guests
 * are sent to login first.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.data.Category
import com.galvidex.springhalo.data.Tab
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.fragment.UserExpFragment
import com.galvidex.springhalo.fragment.share.ShareAndBlockFragment
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.LikeAndFavorPresenter
import com.galvidex.springhalo.presenter.UserPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.view.LikeAndFavorView
import com.galvidex.springhalo.view.UserView
import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_user_profile.*

class UserProfileActivity : BaseActivity<UserView, UserPresenter>(), UserView, LikeAndFavorView,
    View.OnClickListener {

    // Assigned in initView; onResume passes it to the presenter, so initView must have run before
    // the first resume.
    private lateinit var userId: String
    // Shared by reference with the pager adapter, so tabs added here in showUser change the
    // adapter's count.
    private val category = Category(ArrayList())
    // The share fields stay at their empty defaults until showUser fills them from the loaded
    // user.
    private var shareId = ""
    private var shareUrl = ""
    private var shareUserName = ""
    private var shareDocumentNum = 0
    private var avatarUrl = ""
    // Used only to post the delayed profile refresh after a follow change.
    private var handler = android.os.Handler()

    companion object {
        // Builds the launch intent without starting it; the "user_id" extra is what initView
        // reads.
        fun getShowActivityIntent(context: Context, userId: String): Intent {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", userId)
            return intent
        }

        fun showActivity(context: Context, userId: String) {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("user_id", userId)
            ActivityUtils.startActivity(intent)
        }
    }

    override fun createView(): Int {
        return R.layout.activity_user_profile
    }

    override fun initView() {
        // A missing extra falls back to the stored "push_id" preference, and to an empty id if
        // that is unset too.
        userId = intent.getStringExtra("user_id") ?: Prefs.getString("push_id", "")
        htab_viewpager.adapter = ScreenSlidePagerAdapter(supportFragmentManager, category)
        htab_tabs.setupWithViewPager(htab_viewpager)
        search_btn.setOnClickListener {
            onBackPressed()
        }
        share_btn.setOnClickListener {
            // An empty shareId means no user has loaded yet, so the share and report dialog is not
            // shown.
            if (shareId.isNotEmpty()) {
                ShareAndBlockFragment.newInstance(
                    userId,
                    avatarUrl,
                    shareId,
                    shareUserName,
                    shareDocumentNum,
                    shareUrl
                )
                    .show(supportFragmentManager, "share_report_user")
            } else {
                LogUtils.e("分享用户shareId不能为空!")
            }
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
    }

    override fun onDisconnected() {
    }

    override fun initData() {
        guan_zhu_tv.setOnClickListener(this)
        fen_si_tv.setOnClickListener(this)
        follow_me_tv.setOnClickListener(this)
        fun_me_tv.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The guan_zhu_tv and follow_me_tv branches open the same page, and so do fen_si_tv and
        // fun_me_tv; each passes the profile's userId as the target user.
        when (view?.id) {
            R.id.guan_zhu_tv -> {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this)
                    return
                }
                WebViewActivity.showActivity(
                    this,
                    "https://h5.app.example/src/views/guanzhu.html?aimUserId=" + userId + "&platform=2",
                    "关注"
                )
            }

            R.id.fen_si_tv -> {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this)
                    return
                }
                WebViewActivity.showActivity(
                    this,
                    "https://h5.app.example/src/views/fans.html?aimUserId=" + userId + "&platform=2",
                    "粉丝"
                )
            }

            R.id.follow_me_tv -> {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this)
                    return
                }
                WebViewActivity.showActivity(
                    this,
                    "https://h5.app.example/src/views/guanzhu.html?aimUserId=" + userId + "&platform=2",
                    "关注"
                )
            }

            R.id.fun_me_tv -> {
                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this)
                    return
                }
                WebViewActivity.showActivity(
                    this,
                    "https://h5.app.example/src/views/fans.html?aimUserId=" + userId + "&platform=2",
                    "粉丝"
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps counts and follow state current after returning from the
        // web pages or the share dialog.
        presenter.getUser(userId)
        FireLog.onResume(this)
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError(e: Throwable) {
        when (e) {
            is ApiException -> ToastUtils.showShort(e.displayMessage)
            is NetWorkException -> ToastUtils.showShort(e.displayMessage)
            else -> {
                // A throwable with a null message shows no toast.
                e.message?.apply {
                    ToastUtils.showShort(this)
                }
            }
        }
    }

    override fun showUser(user: User) {

        // The user can arrive after the activity is gone; this skips view updates and a Glide load
        // on a destroyed activity.
        if (isDestroyed) {
            return
        }

        shareUserName = user.nickName
        avatarUrl = user.avatar
        shareId = user.shareId
        shareUrl = user.shareUrl
        shareDocumentNum = user.documentNum

        Glide.with(this).load(user.avatar).apply(
            RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei)
        ).into(me_photo)
        follow_me_tv.text = Utils.formatCount(user.followingNum)
        fun_me_tv.text = Utils.formatCount(user.followerNum)
        liked_me_tv.text = Utils.formatCount(user.helpfulClikingNum)
        user_name_tv.text = user.nickName
        user_id_tv.text = "星球ID " + user.shareId
        signature.text = user.signature
        // Removing the listener before setting isChecked keeps this programmatic change from
        // sending a follow request.
        change_info_btn.setOnCheckedChangeListener(null)
        change_info_btn.isChecked = user.isFollowing

        // Consuming ACTION_DOWN stops the toggle for your own profile or a guest; returning false
        // lets the touch reach the button so it toggles.
        change_info_btn.setOnTouchListener { v, ev ->
            if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
                if (UserManager.getUser().id == userId) {
                    ToastUtils.showShort(StringUtils.getString(R.string.can_not_follow_oneself))
                    return@setOnTouchListener true
                }

                if (Utils.isGuestUser()) {
                    Utils.gotoLogin(this)
                    return@setOnTouchListener true
                }
            }

            return@setOnTouchListener false

        }

        change_info_btn.setOnCheckedChangeListener { _, isChecked ->
            LikeAndFavorPresenter(this).setFollow(!isChecked, userId)
            handler.postDelayed({
                presenter.getUser(userId)
            }, 500)
        }

        if (user.tag.isNotEmpty()) {
            user_des.visibility = View.VISIBLE
            user_des.text = user.tag
        } else {
            user_des.visibility = View.GONE
            user_des.text = ""
        }

        // Types 2 and 7 get the red badge, 4 the yellow one, 5 the blue one; any other type hides
        // the badge view.
        when (user.type) {
            2, 7 -> me_photo_vip.setImageResource(R.drawable.icon_v_red)
            4 -> me_photo_vip.setImageResource(R.drawable.icon_v_yellow)
            5 -> me_photo_vip.setImageResource(R.drawable.icon_v_blue)
            else -> me_photo_vip.visibility = View.GONE
        }

        // Tabs are added only while the list is empty, so later reloads leave the tab titles with
        // the counts from the first load.
        if (category.tabList.size == 0) {
            category.tabList.addAll(
                mutableListOf(
                    Tab("1", "经验·" + Utils.formatCount(user.documentNum)),
                    Tab("2", "赞过·" + Utils.formatCount(user.helpfulClikedNum))
                )
            )
            // Tells the pager that getCount changed from 0 to 2 so it builds the tab fragments.
            htab_viewpager.adapter?.notifyDataSetChanged()
        }
    }

    override fun likeSuccess() {
    }

    override fun likeFail() {
    }

    override fun unLikeSuccess() {
    }

    override fun favorSuccess() {
    }

    override fun favorFail() {
    }

    override fun unFavorSuccess() {
    }

    override fun loadUserError() {
    }

    override fun createPresenter(): UserPresenter {
        return UserPresenter()
    }

    inner class ScreenSlidePagerAdapter(fm: FragmentManager, var cate: Category) :
        FragmentStatePagerAdapter(fm) {

        /**
         * Remembers which tab each position was created for, so a repeated request for a position
         * returns the same fragment.
         */
        private val tabMap = HashMap<Int, Tab>()
        private val fragmentMap = HashMap<String, UserExpFragment>()

        override fun getCount() = cate.tabList.size

        /**
         * The first call for a position creates a fragment for that tab's id and this profile's
         * userId and caches it under the tab id; later calls look it up through tabMap.
         */
        override fun getItem(position: Int): Fragment {
            if (tabMap.containsKey(position)) {
                return fragmentMap[tabMap[position]!!.id]!!
            } else {
                tabMap[position] = cate.tabList[position]
                val fragment = UserExpFragment.newInstance(cate.tabList[position].id, userId)
                fragmentMap[cate.tabList[position].id] = fragment
                return fragment
            }
        }

        override fun getPageTitle(position: Int): CharSequence? = cate.tabList[position].name

    }

}
