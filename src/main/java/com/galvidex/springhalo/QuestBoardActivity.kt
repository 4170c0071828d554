/*
 * Shows a sign-in and quest board: a pull-to-refresh page with a sign-in summary card on top and a
 * vertical list of quest categories below. initData wires the click handlers, the pull-header
 * listener and the scroll listener, then calls loadData. loadData asks SignInStatusPresenter for
 * the sign-in status and QuestBoardPresenter for the quest list, and their replies arrive in
 * onSyncSignInStatus and onSyncQuestList. The sign-in reply is cached in signInStatus, which
 * updateClaimButton reads later. The pull offset and the scroll position are kept in
 * parallaxOffset and scrollY, so both listeners place the parallax header from the same two
 * values.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.adapter.QuestListAdapter
import com.galvidex.springhalo.data.QuestInfo
import com.galvidex.springhalo.data.QuestResultData
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.presenter.QuestBoardPresenter
import com.galvidex.springhalo.presenter.SignInStatusPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.StatusBarUtil
import com.galvidex.springhalo.view.QuestBoardView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.scwang.smartrefresh.layout.util.SmartUtil
import kotlinx.android.synthetic.main.quest_board_layout.*

class QuestBoardActivity : BaseActivity<QuestBoardView, QuestBoardPresenter>(), QuestBoardView {


    companion object {
        fun showActivity(context: Context) {
            // Starts the board with an explicit intent that carries no extras.
            ActivityUtils.startActivity(Intent(context, QuestBoardActivity::class.java))
        }
    }

    // Built in initView over questList. onSyncQuestList changes that same list in place and then
    // notifies this adapter, so questList must keep its identity.
    private lateinit var adapter: QuestListAdapter

    private val questList: MutableList<QuestInfo> = mutableListOf()

    private lateinit var layoutManager: LinearLayoutManager

    // Clamped scroll distance of the content, from 0 up to 170dp in pixels. The scroll listener
    // writes it and the pull-header listener reads it.
    private var scrollY = 0

    // Half of the current pull-down offset, so the parallax view follows the header at half its
    // speed.
    private var parallaxOffset = 0

    // Last status received from the server. It stays null until the first onSyncSignInStatus, and
    // until then updateClaimButton does nothing.
    private var signInStatus: SignInStatus? = null

    // Created at field initialisation with this activity as its view, separately from the base
    // presenter made by createPresenter.
    private var signInPresenter = SignInStatusPresenter(this)

    override fun initView() {
        adapter = QuestListAdapter(questList)
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        quest_rv.layoutManager = layoutManager
        quest_rv.adapter = adapter
        // A zero change duration lets notified item changes redraw at once, without the default
        // cross-fade.
        quest_rv.itemAnimator?.changeDuration = 0
    }

    // The two requests are sent independently, so their replies may arrive in either order. This
    // also runs again after a successful sign-in.
    private fun loadData() {
        signInPresenter.getSignInStatusInfoFromServer()
        presenter.getQuestListFromServer()
    }

    private fun setTitleTextColor(color: Int) {
        title_tv.setTextColor(color)
        menu_tv.setTextColor(color)
    }

    // With inverse true, the bar uses the black back icon, black title and menu text, and a dark
    // status-bar font, for a white bar. With false it uses white icon and text over a transparent
    // or translucent bar.
    private fun applyStatusBarStyle(inverse: Boolean) {
        app_title_bar.setNavigationIcon(
            ResourceUtils.getDrawable(if (inverse) R.drawable.back_black else R.drawable.back_white)
        )
        setTitleTextColor(
            ColorUtils.getColor(if (inverse) R.color.app_black else R.color.app_white)
        )
        ImmersionBar.with(this).run {
            // The ImmersionBar settings only take effect once init() is called.
            statusBarDarkFont(inverse)
            init()
        }
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
        // Ends the pull-to-refresh animation. It is reached both on errors and when the quest list
        // arrives.
        refreshLayout.finishRefresh()
    }

    override fun showError(e: Throwable) {
        hideLoading()
        LogUtils.e(e)
        ToastUtils.showShort(e.message)
    }

    override fun initData() {
        supportActionBar?.setDisplayShowTitleEnabled(false)
        app_title_bar.setTitle("")
        app_title_bar.setNavigationOnClickListener {
            finish()
        }
        menu_tv.setOnClickListener {
            WebViewActivity.showActivity(
                baseContext,
                "https://h5.app-host.example/src/views/coinsDetail.html",
                "成长币收支明细"
            )
        }
        go_to_exchange_tv.setOnClickListener {
            val requestUrl = "https://h5.app-host.example/src/views/exchangeCenter.html"

            WebViewActivity.showActivity(
                baseContext,
                requestUrl,
                "",
                false,
                false,
                false,
                null,
                null,
                null,
                true
            )
        }
        claim_points_tv.setOnClickListener {
            // The server reply comes back through onSignInSuccess.
            signInPresenter.doUserSignInAction()
        }
        // Turning the switch on calls the server at once. Turning it off first asks for
        // confirmation, and the switch itself is passed to the presenter.
        sign_in_toggle_btn.setOnCheckedChangeListener { view, isChecked ->
            if (isChecked) {
                signInPresenter.modifySignInNotificationSwitch(
                    isChecked,
                    sign_in_toggle_btn
                )
            } else {
                AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setTitle("确定要关闭吗？")
                    .setMessage("可能会忘记签到，错过成长币哦！")
                    .setNegativeButton("取消") { dialog, _ ->
                        sign_in_toggle_btn.silentSetChecked(true)
                        dialog.dismiss()
                    }
                    .setPositiveButton("确定") { dialog, _ ->
                        signInPresenter.modifySignInNotificationSwitch(
                            false,
                            sign_in_toggle_btn
                        )
                        dialog.dismiss()
                    }
                    .setOnCancelListener {
                        // Dismissing the dialog with back or an outside touch also restores the
                        // checked state. Without this, the switch would show off while the server
                        // still has the reminder on.
                        sign_in_toggle_btn.silentSetChecked(true)
                    }
                    .create()
                    .show()
            }

        }

        // 监听下拉事件
        refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {

            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                extendHeight: Int
            ) {
                // Example: a pull of 200px gives parallaxOffset 100. With scrollY 0, the parallax
                // view moves down by 100px.
                parallaxOffset = offset / 2
                parallax.translationY = (parallaxOffset - scrollY).toFloat()
                // The title bar fades out as the header is pulled, so a percent of 0.4 gives an
                // alpha of 0.6. The clamp holds alpha at 0 once the pull passes the full header
                // height, instead of letting it go negative.
                app_title_bar.alpha = 1 - percent.coerceAtMost(1F)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // These are the same two requests as in loadData. Only the quest-list reply,
                // through hideLoading, ends the refresh.
                signInPresenter.getSignInStatusInfoFromServer()
                presenter.getQuestListFromServer()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // No data is loaded here; any load-more gesture is simply closed after a 2000 ms
                // delay.
                refreshLayout.finishLoadMore(2000)
            }
        })


        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // The previous event's scroll position, kept inside this listener object.
            var lastScrollY = 0
            val maxScroll = SmartUtil.dp2px(170f)
            // app_white with its alpha byte masked off, so that a computed alpha can be ORed back
            // in.
            val colorRgb = ContextCompat.getColor(applicationContext, R.color.app_white) and 0x00ffffff

            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // The bar is updated when the previous or the current event is inside the 170dp
                // range. While both stay past it, the bar stays as last drawn.
                if (lastScrollY < maxScroll || scrollY < maxScroll) {
                    var scaledScrollY = scrollY
                    // The clamp keeps the alpha below at 255 or less. Example: with maxScroll
                    // 510px, a scroll of 255 gives 255*255/510 = 127 after integer division, so
                    // the bar is half-transparent white.
                    scaledScrollY = maxScroll.coerceAtMost(scaledScrollY)

                    this@QuestBoardActivity.scrollY =
                        if (scaledScrollY <= maxScroll) scaledScrollY else maxScroll
                    val scrollPercent = this@QuestBoardActivity.scrollY * 255 / maxScroll
                    // The alpha is shifted into the top byte and combined with the RGB bits, since
                    // the infix calls evaluate from left to right.
                    val argb = scrollPercent shl 24 or colorRgb
                    app_title_bar.setBackgroundColor(argb)
                    parallax.translationY = (parallaxOffset - this@QuestBoardActivity.scrollY).toFloat()

                    // argb equals app_white only when the computed alpha reaches 255, which
                    // happens only at scrollY == maxScroll, and only if app_white is itself
                    // opaque. So the dark style turns on exactly at full scroll.
                    val isInverse = argb == ColorUtils.getColor(R.color.app_white)
                    applyStatusBarStyle(isInverse)

                }
                // Updated on every event, so that the first event past the range still draws the
                // fully opaque state before updates stop.
                lastScrollY = scrollY
            }


        })
        // The bar starts transparent until the first scroll event.
        app_title_bar.setBackgroundColor(Color.TRANSPARENT)

        // Data is requested only after all listeners are in place.
        loadData()
    }


    override fun createPresenter(): QuestBoardPresenter {
        return QuestBoardPresenter()
    }

    override fun createView(): Int {
        return R.layout.quest_board_layout;
    }

    override fun setStatusBar() {
        // The layout goes edge to edge, so the title bar gets status-bar padding and the header
        // gets a margin to sit below the status bar. After that, the title bar is installed as the
        // support action bar used in initData.
        StatusBarUtil.immersive(this)
        StatusBarUtil.setPaddingSmart(this, app_title_bar)
        StatusBarUtil.setMargin(this, findViewById<View>(R.id.header))
        setSupportActionBar(app_title_bar)
    }

    override fun onSyncSignInStatus(response: SignInStatus) {
        bindSignInStatus(response)
    }

    // A null argument is ignored. The status is stored before updateClaimButton runs, because that
    // method reads the cached value.
    private fun bindSignInStatus(response: SignInStatus? = null) {
        if (response == null) return
        signInStatus = response
        // 累积成长币
        points_total_tv.text = response.totalPoints.toString()
        // 昨日成长币
        points_yesterday_tv.run {
            // If yesterday's sign-in is missing, a placeholder label is shown in 8sp text instead
            // of the points.
            if (response.yesterdayHasSignedIn) {
                text = response.yesterdayPoints.toString()
            } else {
                text = "未签到"
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            }
        }
        // The yesterday cell is always given the claimed colours and background, whichever branch
        // ran above.
        yesterday_tv.setTextColor(ColorUtils.getColor(R.color.text_23))
        points_yesterday_tv.setTextColor(ColorUtils.getColor(R.color.text_22))
        points_yesterday_tv.setBackgroundResource(R.drawable.icon_points_claimed)

        // 今日成长币
        points_today_tv.run {
            text = response.todayPoints.toString()
            // A signButton of 0 is treated as already signed today, so the cell gets the claimed
            // label and style. Any other value keeps the unclaimed background.
            if (response.signButton == 0) {
                today_tv.text = "已签"
                today_tv.setTextColor(ColorUtils.getColor(R.color.text_23))
                points_today_tv.setTextColor(ColorUtils.getColor(R.color.text_22))
                points_today_tv.setBackgroundResource(R.drawable.icon_points_claimed)
            } else {
                setBackgroundResource(R.drawable.icon_points_unclaimed)
            }
        }

        // 明天成长币
        points_tomorrow_tv.run {
            text = response.tomorrowPoints.toString()
            setBackgroundResource(R.drawable.icon_points_unclaimed)
        }

        // 签到任务状态
        sign_in_quest_tv.run {
            // In SpanUtils, each setter styles the text appended just before it. Here the first
            // segment gets a 16dp size and only the day count gets the accent colour.
            SpanUtils.with(sign_in_quest_tv).append("签到领币")
                .setFontSize(16, true)
                .append("已连续签到")
                .append(response.signDays.toString()).setForegroundColor(

                    ColorUtils.getColor(R.color.accent_2)

                )
                .append("天")
                .create()
        }

        sign_in_quest_desc_tv.run {
            // Only the two point amounts are drawn in the accent colour.
            SpanUtils.with(sign_in_quest_desc_tv).append("连续签到")
                .append("+${response.continuousPoints}").setForegroundColor(
                    ColorUtils.getColor(R.color.accent_2)
                )
                .append("成长币，中断后签到")
                .append("+${response.interruptedPoints}").setForegroundColor(
                    ColorUtils.getColor(R.color.accent_2)
                )
                .append("成长币")
                .create()
        }

        // The switch is checked only when enableSignTip is exactly 1.
        sign_in_toggle_btn.silentSetChecked(response.enableSignTip == 1)
        LogUtils.e("isEnable:" + (response.signButton != 1))
        // Any nonzero signButton enables the claim button, and 0 disables it.
        updateClaimButton(response.signButton != 0)
    }

    // Nothing happens before the first status arrives. When enabled, the button offers today's
    // points; when disabled, it shows tomorrow's points.
    private fun updateClaimButton(isEnable: Boolean = false) {
        val signInData = signInStatus
        if (signInData == null) return
        LogUtils.e("isEnable:$isEnable")
        if (isEnable) {
            claim_points_tv.text = "签到领${signInData.todayPoints}成长币"
            claim_points_tv.isEnabled = isEnable
        } else {
            claim_points_tv.text = "明天继续签到领${signInData.tomorrowPoints}成长币"
            claim_points_tv.isEnabled = isEnable
        }
    }

    override fun onSyncQuestList(response: QuestResultData) {
        // The list content is replaced in place and fully redrawn, and then the pull refresh is
        // ended.
        with(questList) {
            clear()
            addAll(response.categories)
        }

        adapter.notifyDataSetChanged()

        hideLoading()
    }

    override fun onSignInSuccess(response: UserSignInResult) {
        // The reward dialog appears only when points is above 0 and result is 1.
        if (response.points > 0 && response.result == 1) {
            QuestAlertDialog.newInstance(ScoreDialogType.SIGN_IN, response.points)
                .show(supportFragmentManager, "tag_quest_dialog")
        }

        // 签到后禁用领取按钮
        updateClaimButton(false)

        // The button is disabled at once, then loadData refetches everything. The fresh status
        // then sets the button from the server's signButton.
        loadData()
    }

    // The server has confirmed the reminder state. The switch is aligned to it only if it differs,
    // then a message for the resulting state is shown.
    override fun onChangeSignInNotificationSuccess(isEnable: Boolean) {
        sign_in_toggle_btn.run {
            if (isChecked != isEnable) {
                silentSetChecked(isEnable)
            }

            if (isChecked) {
                // The default toast maker is centred just for this message and then reset with -1
                // values for later toasts.
                ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
                ToastUtils.showShort("小树苗：开启成功\n每天上午9点提醒签到")
                ToastUtils.getDefaultMaker().setGravity(-1, -1, -1)
            } else {
                ToastUtils.showShort("签到提醒已关闭")
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Paired with FireLog.onResume in onResume.
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun onDisconnected() {

    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }
}
