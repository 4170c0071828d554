/*
 * Shows the signed-in user's profile, counters and menu entries, and sends each tap to a web page,
 * dialog or activity. The cached UserManager.user is bound at once in initData. A
 * UserInfoChangeEvent or ReLoad event asks the presenter for a fresh user, which comes back
 * through showUser into the same bindUser routine. The COMPLETE_INFO guide bubble is checked one
 * second after each resume, and that check is cancelled on pause. The bubble is marked read on
 * stop, on hide, on some taps and on a MarkGuideAsRead event. EventBus registration in initView is
 * paired with unregistration in onDestroy.
 */
package com.galvidex.springhalo

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.eventlistener.MarkGuideAsRead
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.UserInfoChangeEvent
import com.galvidex.springhalo.eventlistener.UserPostCountChangeEvent
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.presenter.UserPresenter
import com.galvidex.springhalo.utils.ContentHelper
import com.galvidex.springhalo.utils.GuideType
import com.galvidex.springhalo.utils.GuideUtil
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.markAsRead
import com.galvidex.springhalo.view.UserView

import kotlinx.android.synthetic.main.user_fragment_index_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserCenterFragment : BaseFragment(), UserView {

    /**
     * The presenter gets this fragment as its UserView, so results of getUser reach the showUser,
     * showError and loadUserError overrides below.
     */
    private val presenter = UserPresenter(this)

    /**
     * The Handler is bound to the main looper so the delayed guide check runs on the UI thread,
     * where the bubble view may be touched.
     */
    private val guideHandler = Handler(Looper.getMainLooper())

    /**
     * A single shared instance lets onPause's removeCallbacks cancel exactly the runnable that
     * onResume posted.
     */
    private val guideCheckRunnable = Runnable {
        GuideUtil.checkGuide(guideType = GuideType.COMPLETE_INFO, context = requireActivity(), bubbleText = edit_user_info_btv)
    }

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_index_layout
    }

    /**
     * Called with both the cached user and each presenter result, so every displayed field must
     * come from the given User.
     */
    private fun bindUser(user: User) {
        GlideApp
            .with(this)
            .load(user.avatar)
            .apply(RequestOptions().placeholder(R.drawable.tou_xiang_zhan_wei))
            .into(user_icon_civ)

        user_nick_name_tv.text = user.nickName

        user_share_id_tv.text = "星球ID：${user.shareId}"
        user_points_tv.text = "成长币：${Utils.formatCount(user.totalPoints)}"

        fan_number_tv.text = Utils.formatCount(user.followerNum)
        follow_number_tv.text = Utils.formatCount(user.followingNum)
        praised_number_tv.text = Utils.formatCount(user.helpfulClikingNum)
        recommend_number_tv.text = Utils.formatCount(user.bestDocumentNum)

        user_exp_itw.setSubText("${Utils.formatCount(user.documentNum)}条")
        user_routine_itw.setSubText("${Utils.formatCount(user.routineDocumentNum)}条")
        user_conversation_itw.setSubText("${Utils.formatCount(user.activityDocumentNum)}条")
        user_fav_itw.setSubText("${Utils.formatCount(user.bookmarkNum)}条")
        user_liked_itw.setSubText("${Utils.formatCount(user.helpfulClikedNum)}条")

        user_view_itw.setSubText(Utils.getFormattedTimeCountText(user.documentDuration))

        // The pending amount is dailyTotalPoints minus dailyPoints, so 50 total and 30 already
        // taken shows 20 as waiting to be claimed.
        user_total_points_tv.text = "${Utils.formatCount(user.dailyTotalPoints - user.dailyPoints)}成长币待领取"

        UserManager.setUserVerifyIcon(user.type,me_photo_vip)

    }

    private fun loadUser() {
        presenter.getUser()
    }

    /**
     * After rebinding, UserPostCountChangeEvent is posted so other subscribers can refresh their
     * post counts.
     */
    override fun showUser(user: User) {
        bindUser(user)
        EventBus.getDefault().post(UserPostCountChangeEvent())
    }

    /**
     * A failed load does nothing here, so the last bound values stay on screen.
     */
    override fun loadUserError() {
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
    }

    /**
     * Errors are only logged and do not clear the views.
     */
    override fun showError(e: Throwable) {
        LogUtils.e(e)
    }

    override fun initData() {
        // The cached user is bound before any network reload, so the page has content straight
        // away.
        bindUser(UserManager.user)

        user_quest_cl.setOnClickListener {
            QuestBoardActivity.showActivity(requireContext())
        }

        user_points_tv.setOnClickListener {
            QuestBoardActivity.showActivity(requireContext())
        }

        // 商城中心
        shopping_center_cl.setOnClickListener {
            val url = "https://h5.webapp.example/src/views/exchangeCenter.html"
            WebViewActivity.showActivity(requireContext(), url, "")
        }

        // The copied value is read from UserManager.user when tapped, not from the label's text.
        user_share_id_tv.setOnClickListener {
            ToastUtils.showShort(StringUtils.getString(R.string.user_id_has_copied_toast))
            ContentHelper.copyToClipBoard(requireContext(), UserManager.user.shareId)
        }
        user_exp_itw.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(), UserExpType.EXPERIENCE)
        }
        user_routine_itw.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(), UserExpType.ROUTINE)
        }
        user_conversation_itw.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(), UserExpType.TOPIC_AND_ACTIVITY)
        }
        user_fav_itw.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(), UserExpType.USER_FAV)
        }
        user_liked_itw.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(), UserExpType.USER_LIKED)
        }
        // Tapping opens the time dialog and also dismisses the edit-info bubble if it is showing.
        user_view_itw.setOnClickListener {
            QuestAlertDialog.newInstance(ScoreDialogType.USER_VIEW_TIME, UserManager.user.documentDuration)
                .show(childFragmentManager, "tag_quest_dialog")
            markEditInfoGuideAsRead()
        }

        edit_user_info_tv.setOnClickListener {
            WebViewActivity.showActivity(this.context, "https://h5.webapp.example/src/views/updatePerson.html",
                getString(R.string.update_user_info),
                changeUserInfo = true)
        }

        user_index_entrance_tv.setOnClickListener {
            UserIndexActivity.showActivity(requireContext())
        }

        follow_number_tv.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),
                "https://h5.webapp.example/src/views/guanzhu.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2",
                "关注")
        }
        // Title views forward to their number views through performClick, so each pair shares one
        // handler.
        follow_title_tv.setOnClickListener {
            follow_number_tv.performClick()
        }

        fan_number_tv.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),
                "https://h5.webapp.example/src/views/fans.html?userId=${UserManager.user.id}&aimUserId=${UserManager.user.id}&platform=2",
                "粉丝")
        }
        fan_title_tv.setOnClickListener {
            fan_number_tv.performClick()
        }

        praised_number_tv.setOnClickListener {
            QuestAlertDialog.newInstance(ScoreDialogType.USER_PRAISED_NUMBER,0,UserManager.user.helpfulClikingNum)
                .show(childFragmentManager, "tag_quest_dialog")
            markEditInfoGuideAsRead()
        }
        praised_title_tv.setOnClickListener {
            praised_number_tv.performClick()
        }

        // In this pair the title owns the handler and the number forwards to it, the reverse of
        // the pairs above.
        recommend_title_tv.setOnClickListener {
            UserSubInfoTabActivity.showActivity(requireContext(),UserExpType.USER_PICKED_BEST)
        }

        recommend_number_tv.setOnClickListener {
            recommend_title_tv.performClick()
        }


        user_config_tv.setOnClickListener {
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            startActivity(intent)
        }

        user_advice_tv.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),"https://h5.webapp.example/src/views/suggestion.html",
                    "意见反馈")
        }

        user_community_rules_tv.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),"https://h5.webapp.example/src/views/communityRules.html",
                "社区规范")
        }

        user_official_communicate_btn.setOnClickListener {
            WebViewActivity.showActivity(requireContext(),"https://h5.webapp.example/src/views/joinOfficialGroup.html",
                "育儿交流群")
        }

        // The click is consumed without any action
        user_invitation_btn.setOnClickListener { }
    }

    override fun initView() {
        // Subscribers below only receive events between this registration and the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this)
    }

    /**
     * Both overloads run on the main thread and refetch the user, whose result arrives in
     * showUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: UserInfoChangeEvent) {
        loadUser()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadPage(data: ReLoad) {
        loadUser()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * With no threadMode, EventBus delivers this on the posting thread.
     */
    @Subscribe
    fun onMarkGuideAsRead(data: MarkGuideAsRead) {
        markEditInfoGuideAsRead()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fragment hide and show do not trigger onResume or onPause, so showing checks the guide
     * immediately here and hiding marks it read.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            GuideUtil.checkGuide(guideType = GuideType.COMPLETE_INFO, context = requireActivity(), bubbleText = edit_user_info_btv)
        } else {
            markEditInfoGuideAsRead()
        }
    }

    /**
     * Leaving the screen counts as having seen the bubble.
     */
    override fun onStop() {
        super.onStop()
        markEditInfoGuideAsRead()
    }

    /**
     * The visibility test makes the calls from stop, hide, taps and events do nothing when no
     * bubble is showing.
     */
    private fun markEditInfoGuideAsRead() {
        if (edit_user_info_btv.visibility == View.VISIBLE) {
            edit_user_info_btv.markAsRead(GuideType.COMPLETE_INFO)
        }
    }

    /**
     * Cancels a pending check, e.g. when the user leaves within the one-second delay.
     */
    override fun onPause() {
        super.onPause()
        guideHandler.removeCallbacks(guideCheckRunnable)
    }

    // 处理刚加载后的气泡展示
    override fun onResume() {
        super.onResume()
        // This check runs one second after every resume, not just the first one. The Handler binds
        // to the main looper.
        guideHandler.postDelayed(guideCheckRunnable, 1000L)
    }

    override fun onNetConnected() {
    }

    override fun onNetDisconnected() {
    }

    companion object {

        /**
         * This factory takes no arguments and sets no fragment arguments.
         */
        fun newInstance(): UserCenterFragment {
            return UserCenterFragment()
        }
    }

}
