/*
 * Hosts the main screen, where a bottom navigation bar switches three tab fragments in one
 * container by hiding and showing them, so each tab keeps its state. Selecting a tab goes through
 * navigationListener into replaceFragment, which keeps the shown fragment as the primary
 * navigation fragment and stores it in currentFragment. currentFragment in turn receives network
 * connect and disconnect callbacks. The activity registers with EventBus in initView and
 * unregisters in onDestroy. In between, its subscribers switch tabs, update the unread badge and
 * show score toasts, dialogs and upload snackbars. At startup it also replays a pending splash
 * target, fetches a single location fix and reports it for a city code, and schedules delayed
 * unread-count and guide checks.
 */
package com.galvidex.springhalo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.data.MessageInfo
import com.galvidex.springhalo.data.SplashData
import com.galvidex.springhalo.dialog.ImageShareDialog
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.eventlistener.AddCommentEvent
import com.galvidex.springhalo.eventlistener.CheckGuideEvent
import com.galvidex.springhalo.eventlistener.FavContentEvent
import com.galvidex.springhalo.eventlistener.FollowUserEvent
import com.galvidex.springhalo.eventlistener.GoHomeEvent
import com.galvidex.springhalo.eventlistener.HomeTabId
import com.galvidex.springhalo.eventlistener.IndexExpSwitch
import com.galvidex.springhalo.eventlistener.PostContent
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.eventlistener.RefreshEvent
import com.galvidex.springhalo.eventlistener.RefreshType
import com.galvidex.springhalo.eventlistener.ResetTotalUnReadCount
import com.galvidex.springhalo.eventlistener.ShareContentEvent
import com.galvidex.springhalo.eventlistener.UploadExp
import com.galvidex.springhalo.eventlistener.UploadExpFail
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.exception.NetWorkException
import com.galvidex.springhalo.fragment.BaseFragment
import com.galvidex.springhalo.fragment.IndexExperienceFragment
import com.galvidex.springhalo.fragment.MyMessageFragment
import com.galvidex.springhalo.fragment.PublishInfoFragment
import com.galvidex.springhalo.application.Muying
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.mvp.BaseView
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.MainActivityPresenter
import com.galvidex.springhalo.presenter.MsgPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.AppUpdateHelper
import com.galvidex.springhalo.utils.QuestHelper
import com.galvidex.springhalo.utils.ScoreDialogType
import com.galvidex.springhalo.utils.ScoreManager
import com.galvidex.springhalo.utils.Utils
import com.galvidex.springhalo.utils.WebUtil
import com.galvidex.springhalo.view.MainView
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Built on the project's BaseActivity and its presenter. initView wires the views and initData
 * runs the startup checks.
 */
class MainPageActivity : BaseActivity<BaseView, MainActivityPresenter>(), MainView {
    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Time of the first tap of a pending double tap on an already selected tab, with one field per
     * tab. -1 means no first tap is waiting.
     */
    private var lastExpTabClickTime = -1L
    private var lastMsgTabClickTime = -1L
    private var lastUserTabClickTime = -1L

    /**
     * Returning false keeps the old tab selected. The guest checks use this for the user and
     * message tabs, so guests are sent to login and the selection does not move.
     */
    private val navigationListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {

                R.id.navigation_mine -> {
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(this)
                        return@OnNavigationItemSelectedListener false
                    }
                    // Reuses the fragment already added under this tag, so the user centre keeps
                    // its state across switches. A new instance is made only on the first visit.
                    currentFragment = (supportFragmentManager.findFragmentByTag("fragment_user_home")
                        ?: UserCenterFragment.newInstance()) as BaseFragment
                    supportFragmentManager.replaceFragment(
                        R.id.main_container,
                        currentFragment!!,
                        "fragment_user_home"
                    )
                    // Only the user tab asks subscribers to reload when it is shown.
                    EventBus.getDefault().post(ReLoad())
                    val barUser = ImmersionBar.with(this)
                    barUser.statusBarColor(R.color.bg_color_7)
                    barUser.statusBarDarkFont(true)
                    barUser.fitsSystemWindows(true)
                    barUser.init()


                    true
                }
                R.id.navigation_msg -> {
                    if (Utils.isGuestUser()) {
                        Utils.gotoLogin(this)
                        return@OnNavigationItemSelectedListener false
                    }
                    currentFragment =
                        (supportFragmentManager.findFragmentByTag("fragment_message")
                            ?: MyMessageFragment.newInstance()) as BaseFragment
                    supportFragmentManager.replaceFragment(
                        R.id.main_container,
                        currentFragment!!,
                        "fragment_message"
                    )
                    val barMsg = ImmersionBar.with(this)
                    barMsg.statusBarColor(R.color.app_white)
                    barMsg.statusBarDarkFont(true)
                    barMsg.fitsSystemWindows(true)
                    barMsg.init()

                    true
                }
                // The index tab has no guest check, so any user can reach it.
                R.id.navigation_exp -> {
                    currentFragment =
                        (supportFragmentManager.findFragmentByTag("fragment_index")
                            ?: IndexExperienceFragment.newInstance()) as BaseFragment
                    supportFragmentManager.replaceFragment(
                        R.id.main_container,
                        currentFragment!!,
                        "fragment_index"
                    )
                    // Same colour as setStatusBar, so the index tab matches the screen's first
                    // look.
                    val barExp = ImmersionBar.with(this)
                    barExp.statusBarColor(R.color.bg_color_6)
                    barExp.statusBarDarkFont(true)
                    barExp.fitsSystemWindows(true)
                    barExp.init()



                    true
                }
                else -> false
            }
        }

    /**
     * Options for runWithPermissions in requestLocationPermission. The permanently denied text
     * comes from a string resource.
     */
    private val permissionOptions = QuickPermissionsOptions(
        handleRationale = false, rationaleMessage = "Custom rational message",
        permanentlyDeniedMessage = StringUtils.getString(R.string.request_permission_hint)
    )


    /**
     * Cover of the upload in progress, kept from the last UploadingEXP event. The failure and
     * success snackbars show it after their own sticky events arrive.
     */
    private var uploadCover = ""

    /**
     * Changes the tab through the bar, so the navigation listener and its guest checks still run.
     * It then posts a default RefreshEvent.
     */
    private fun selectHomeTab(id: HomeTabId) {
        home_bottom_navigation_view.selectedItemId = id.value
        EventBus.getDefault().post(RefreshEvent())
    }

    /**
     * Runs only when the pending flag is true and the stored splash JSON is not empty. The
     * advertisement type picks the target screen, and relateId is passed as the id.
     */
    private fun handlePendingSplash() {
        /*如果有待处理事件，就进行处理*/
        val hasPendingData = Prefs.getBoolean("key_pending_splash", false)
        val splashDataStr = Prefs.getString("splash_data", "")
        if (splashDataStr.isNotEmpty() && hasPendingData) {
            //有数据
            val splashData = GsonUtils.fromJson(splashDataStr, SplashData::class.java)
            splashData.advertisement?.let {
                var pendingIntent: Intent? = null
                when (ItemType.creator(it.type.toString())) {
                    ItemType.VIDEO -> {
                        pendingIntent =
                            VideoPlayerActivity.getShowActivityIntent(this, docId = it.relateId)
                    }
                    ItemType.RICH_TEXT -> {
                        pendingIntent = RichTextActivity.getShowActivityIntent(this, docId = it.relateId)
                    }
                    ItemType.ADVERTISE, ItemType.ACTIVITY -> {
                        // Wraps the advertisement URL as a hybrid page with page set to 1 and
                        // activityId set to relateId.
                        pendingIntent = WebViewActivity.getShowActivityIntent(
                            this,
                            WebUtil.getHybridPageUrl(
                                it.url,
                                queryMap = mutableMapOf(
                                    "page" to "1",
                                    "activityId" to it.relateId
                                )
                            ), title = it.title
                        )
                    }

                    ItemType.ROUTINE -> {
                        pendingIntent =
                            RoutineDetailActivity.getShowActivityIntent(this, it.relateId)
                    }
                    ItemType.USER_PROFILE -> {
                        pendingIntent = UserProfileActivity.getShowActivityIntent(this, it.relateId)
                    }
                    else -> {
                        //do nothing
                    }
                }
                //如果生成有效的跳转
                pendingIntent?.let {
                    //请把待处理事件清空,不然下次启动还会弹出
                    Prefs.remove("key_pending_splash")
                    // The flag is removed only when an intent was built. For a type outside the
                    // listed ones, the flag and the stored data stay, and the check runs again on
                    // the next initData.
                    ActivityUtils.startActivity(it)
                }
            }
        }
    }


    /**
     * Startup order: restore the requested tab, open any pending splash target, check for updates,
     * then schedule the unread count after 2000 ms. After that it checks register credits and
     * score exchange, and posts the guide check after 2000 ms.
     */
    override fun initData() {
        restoreMainPage()
        handlePendingSplash()
        AppUpdateHelper.checkUpdate()
        checkTotalUnRead(true)
        showRegisterCreditAlert()
        QuestHelper.checkUserTotalScoreExchange(this)
        postCheckGuideEvent()
    }

    private fun showRegisterCreditAlert() {
        QuestHelper.checkRegisterCreditAlert(this)
    }

    /**
     * EventBus registration comes first, so sticky upload events posted before this activity
     * existed are delivered now.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        uploadAppPushDeviceId()
        home_bottom_navigation_view.setOnNavigationItemSelectedListener(navigationListener)

        setupReselectListener()

        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        home_bottom_navigation_view.itemIconTintList = null
        publish_info_iv.setOnClickListener {
            showPublishDialog()
        }
        //隐藏actionbar
        supportActionBar?.hide()
        // Load Home Fragment by default.
        currentFragment = (supportFragmentManager.findFragmentByTag("fragment_index")
            ?: IndexExperienceFragment.newInstance()) as BaseFragment
        supportFragmentManager.replaceFragment(
            R.id.main_container,
            currentFragment,
            "fragment_index"
        )
        // The location fix arrives later on its own. sendLocation() runs right away with no
        // coordinates, so cityCode holds whichever response arrives last.
        requestLocationPermission()
        sendLocation()
    }

    @Suppress("SpellCheckingInspection")
    private fun restoreMainPage() {
        // "2" opens the message tab, any other non-empty value the index tab
        val toMainFragment = Prefs.getString("main_page", "")
        // Only the message branch clears the stored value. A stored value other than "2" is left
        // in place, so every restore, including the one in onNewIntent, selects the index tab
        // again.
        if (!StringUtils.isEmpty(toMainFragment)) {
            if (toMainFragment != "2") {
                onIndexSwitchEvent()
            } else {
                home_bottom_navigation_view.selectedItemId = R.id.navigation_msg
                Prefs.putString("main_page", "")
            }
        }
    }

    /**
     * Turns a second tap on an already selected tab into a refresh request. Example: a first tap
     * at 1000 ms stores 1000. A second tap at 1400 ms is 400 ms later, under 600, so it posts a
     * RefreshEvent for that tab and resets the field to -1. A second tap at 1700 ms is 700 ms
     * later, so it only stores 1700 as a new first tap.
     */
    private fun setupReselectListener() {
        home_bottom_navigation_view.setOnNavigationItemReselectedListener { item ->
            when (item.itemId) {
                R.id.navigation_exp -> {
                    lastExpTabClickTime = if (lastExpTabClickTime < 0)
                        TimeUtils.getNowMills()
                    else
                        if ((TimeUtils.getNowMills() - lastExpTabClickTime) < 600) {

                            EventBus.getDefault().post(RefreshEvent(RefreshType.HOME_TAB))
                            -1L
                        } else {
                            LogUtils.i("点击间隔过大，重置双击返回列表时间")
                            TimeUtils.getNowMills()

                        }
                }
                R.id.navigation_mine -> {
                    lastUserTabClickTime = if (lastUserTabClickTime < 0)
                        TimeUtils.getNowMills()
                    else
                        if ((TimeUtils.getNowMills() - lastUserTabClickTime) < 600) {

                            EventBus.getDefault().post(RefreshEvent(RefreshType.USER_TAB))
                            -1L
                        } else {
                            LogUtils.i("点击间隔过大，重置双击返回列表时间")
                            TimeUtils.getNowMills()

                        }
                }
                R.id.navigation_msg -> {
                    lastMsgTabClickTime = if (lastMsgTabClickTime < 0)
                        TimeUtils.getNowMills()
                    else
                        if ((TimeUtils.getNowMills() - lastMsgTabClickTime) < 600) {
                            EventBus.getDefault().post(RefreshEvent(RefreshType.MESSAGE_TAB))
                            -1L
                        } else {
                            LogUtils.i("点击间隔过大，重置双击返回列表时间")
                            TimeUtils.getNowMills()
                        }

                }
                else -> {
                    //do nothing
                }
            }
        }
    }

    /**
     * A single fix that prefers the latest position. The result is written into LoggedIn, which is
     * also where sendLocation stores cityCode.
     */
    private fun requestLocationPermission(): Any? =
        runWithPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            options = permissionOptions
        ) {
            // isOnceLocation stops after one result, and isOnceLocationLatest asks for the most
            // recent position for that result.
            val mLocationOption: AMapLocationClientOption = AMapLocationClientOption()
            mLocationOption.isOnceLocation = true//单次定位，默认false
            mLocationOption.isOnceLocationLatest = true

            // Uses the application context, so the client does not hold this activity.
            val mClient = AMapLocationClient(Muying.instance)
            mClient.setLocationOption(mLocationOption)
            mClient.setLocationListener { amapLocation ->
                amapLocation?.run {
                    LoggedIn.lat_login = latitude
                    LoggedIn.lon_login = longitude
                    LoggedIn.cityCode = adCode
                    // Reports the fix with real coordinates, so sendLocation takes its "lon,lat"
                    // branch.
                    sendLocation(latitude, longitude)
                }
                // The client is stopped and destroyed inside its own callback, so each permission
                // grant gets exactly one result. This also runs when the result is null.
                mClient.stopLocation()
                mClient.onDestroy()
            }
            mClient.startLocation()

        }

    /**
     * Receives the network connect and disconnect callbacks. It is set to the default fragment
     * loaded in initView and updated whenever a tab is selected through the bottom bar.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Opens the publish menu as a dialog fragment under tag_publish. prepareToPostContent reaches
     * this through a click on publish_info_iv.
     */
    private fun showPublishDialog() {
        val pf = PublishInfoFragment.newInstance()
        pf.setOnMenuClickListener(
            object : PublishInfoFragment.OnMenuClickListener {
                override fun onClose() {

                }

                override fun onTakeVideo() {


                }

                override fun onImportVideo() {

                }

                override fun onChoosePicture() {

                }
            }
        )
        pf.show(supportFragmentManager, "tag_publish")
    }

    /**
     * Handler() binds to the looper of the calling thread, here the main thread. The guide event
     * is posted 2000 ms after initData.
     */
    private fun postCheckGuideEvent() {
        Handler().postDelayed(CheckGuideRunnable, 2000)

    }

    /**
     * A singleton object, so every post schedules the same Runnable instance, and it keeps no
     * reference to this activity.
     */
    object CheckGuideRunnable : Runnable {
        override fun run() {
            EventBus.getDefault().post(CheckGuideEvent())
        }
    }

    /**
     * Delay is 2000 ms from initData and 0 ms from onRestart. Each run asks a new MsgPresenter for
     * the total. The total comes back to onMessageInfoReceived as a MessageInfo event.
     */
    private fun checkTotalUnRead(initData: Boolean = false) {
        LogUtils.i("PUSH_TAG", "checkTotalUnRead")
        val timeOut: Long = if (initData) 2000 else 0
        Handler().postDelayed(TotalUnReadRunnable, timeOut)
    }

    object TotalUnReadRunnable : Runnable {
        override fun run() {
            MsgPresenter().getTotalUnReadMessage()
        }
    }

    /**
     * The parameter defaults to null, so restoreMainPage can call this directly as well as through
     * EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIndexSwitchEvent(data: IndexExpSwitch? = null) {
        home_bottom_navigation_view.selectedItemId = HomeTabId.INDEX.value
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshHomePage(rf: RefreshEvent) {
        when (rf.type) {
            RefreshType.MESSAGE_TAB -> {
                home_bottom_navigation_view.selectedItemId = HomeTabId.MESSAGE.value
            }
            RefreshType.USER_TAB -> {
                home_bottom_navigation_view.selectedItemId = HomeTabId.USER_CENTER.value
            }
            RefreshType.HOME_TAB -> {
                home_bottom_navigation_view.selectedItemId = HomeTabId.INDEX.value
            }
            else -> {
                //do nothing
            }
        }
    }



    override fun createPresenter(): MainActivityPresenter {
        return MainActivityPresenter(this)
    }


    /**
     * Coordinates of exactly 0.0 and 0.0, the defaults, send the request with no position. Other
     * values are sent as longitude before latitude, for example lat 31.2 and lon 121.5 become
     * "121.5,31.2".
     */
    private fun sendLocation(lat: Double = 0.0, lon: Double = 0.0) {
        if (lat == 0.0 && lon == 0.0) {
            NetworkManager.request.sendLocation()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onNext(data: Any) {
                        // Only a String result replaces cityCode. Errors and other result types
                        // leave the city code from the location fix in place.
                        if (data is String) {
                            LoggedIn.cityCode = data
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
        } else {
            NetworkManager.request.sendLocation("$lon,$lat")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<Any> {
                    override fun onNext(data: Any) {
                        if (data is String) {
                            LoggedIn.cityCode = data
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCommentEvent(event: AddCommentEvent) {
        event.result?.let {
            if (Prefs.getBoolean("key_first_add_comment_shown", false)) {
                ScoreManager.showAddCommentScoreToast(it)
            } else {
                QuestAlertDialog.newInstance(
                    ScoreDialogType.ADD_COMMENT,
                    it.points
                ).show(supportFragmentManager, "tag_quest_dialog")
            }
        }
    }

    /**
     * Two presses within 2000 ms close the activity. Example: a press at 10000 ms shows the hint.
     * A press at 11500 ms is 1500 ms later and finishes. A press at 12500 ms is 2500 ms later, so
     * it shows the hint again and restarts the window.
     */
    override fun onBackPressed() {
        val nowTime = System.currentTimeMillis();
        if (nowTime - lastBackPressTime > 2000) {
            Utils.showNormalToast(getString(R.string.on_user_exit_hint))
            lastBackPressTime = nowTime
        } else {
            finish()
        }
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        currentFragment?.onNetConnected()
    }

    /**
     * When an existing task is brought forward, this new instance closes at once. super.onCreate
     * must still run first, because Android requires it before the activity may finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDisconnected() {
        currentFragment?.onNetDisconnected()
    }

    /**
     * No threadMode is given, so EventBus calls this on the thread that posted the MessageInfo.
     */
    @Subscribe
    fun onMessageInfoReceived(event: MessageInfo) {
        message_tab_badger_tv.setBadge(event.messageTotal)
    }

    /**
     * Re-reads the stored main_page value, so a launch that reaches the running instance can still
     * switch tabs.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        restoreMainPage()
    }

    override fun onPause() {
        super.onPause()

        FireLog.onPause(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveGoHomeEvent(event: GoHomeEvent) {
        if (event.msg.isNotEmpty())
            ToastUtils.showShort(event.msg)

        if (event.needQuit) {
            //分享退出
            val wechat = ShareSDK.getPlatform(Wechat.NAME)
            ShareSDK.setActivity(this)
            //clean all data before login
            if (wechat.isAuthValid) {
                wechat.removeAccount(true)
            }
        }

        ActivityUtils.finishOtherActivities(this::class.java)
        selectHomeTab(event.switchToTabId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedFavEvent(event: FavContentEvent) {
        if (event.isFav) {
            event.result?.let {
                ScoreManager.showFavScoreToast(it)
            }
        } else {
            //取消收藏
            ToastUtils.showShort(getString(R.string.canceled_bookmarked_success))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedFollowUserEvent(event: FollowUserEvent) {
        //操作成功
        ToastUtils.showShort(getString(if (event.isFollowing) R.string.follow_success else R.string.unfollow_success))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedShareEvent(event: ShareContentEvent) {

        if (event.isShared) {
            // 分享成功
            event.result?.let {
                ScoreManager.showShareScoreToast(it)
            }
        } else {
            //分享失败
            ToastUtils.showShort(getString(R.string.share_failed))
        }
    }

    override fun onRestart() {
        super.onRestart()
        AppUpdateHelper.checkUpdate()
        checkTotalUnRead()
    }

    override fun onResume() {
        super.onResume()

        FireLog.onResume(this)
    }

    /**
     * Sticky events are removed once handled. removeStickyEvent returns true only for the delivery
     * that removes the stored event, so the tab switch and the progress snackbar happen once.
     */
    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    fun onUploadSuccess(result: UploadingEXP) {
        if (EventBus.getDefault().removeStickyEvent(result)) {
            home_bottom_navigation_view.selectedItemId = R.id.navigation_mine
            showSnackBarWithCustomPic(
                result.cover, getString(R.string.publish_hint_in_progress), Snackbar.LENGTH_INDEFINITE
            )
        }
        // Stored outside the check, so later result snackbars show the cover of the latest upload.
        uploadCover = result.cover
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun prepareToPostContent(result: PostContent) {
        // Routine posts are ignored. Other posts close every other activity and, 100 ms later,
        // click the publish button to open the publish menu on this screen.
        if (!result.isRoutine) {
            ActivityUtils.finishOtherActivities(this::class.java)
            Handler().postDelayed({
                publish_info_iv.performClick()
            }, 100)
        }
    }

    override fun saveStageFail() {
        ToastUtils.showShort(getString(R.string.select_hint_user_intrest_stage_fail))
    }

    override fun setStatusBar() {
        val bar = ImmersionBar.with(this)
        bar.statusBarColor(R.color.bg_color_6)
        bar.statusBarDarkFont(true)
        bar.fitsSystemWindows(true)
        bar.init()
    }

    /**
     * API and network errors show their displayMessage. Other errors show their message, and
     * nothing is shown when the message is null.
     */
    override fun showError(error: Throwable) {
        when (error) {
            is ApiException -> {
                ToastUtils.showShort(error.displayMessage)
            }
            is NetWorkException -> {
                ToastUtils.showShort(error.displayMessage)

            }
            else -> {
                error.message?.let {
                    ToastUtils.showShort(it)
                }

            }
        }
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    fun uploadExpFail(result: UploadExpFail) {
        LogUtils.e("上传失败，隐藏进度条")
        if (EventBus.getDefault().removeStickyEvent(result)) {
            hideSnackBar()
            showSnackBarWithCustomPic(
                uploadCover,
                getString(R.string.publish_hint_upload_error),
                Snackbar.LENGTH_SHORT
            )
        }
        // Posted whether or not the sticky event was removed here, so lists reload after every
        // failure delivery.
        EventBus.getDefault().post(ReLoad())
    }

    @Subscribe(priority = 0, sticky = true, threadMode = ThreadMode.MAIN)
    fun getUploadResult(result: UploadExp) {
        LogUtils.i("上传成功，隐藏进度条")
        if (EventBus.getDefault().removeStickyEvent(result)) {
            hideSnackBar()
            showSnackBarWithCustomPic(
                uploadCover, getString(R.string.publish_hint_upload_success), Snackbar.LENGTH_SHORT
            )
        }
        // A non-empty routineId shows the share image dialog on the top activity. Without one, a
        // quest dialog shows only when publishDocumentPoints is above 0. A null respData shows
        // neither.
        val topActivity = ActivityUtils.getTopActivity()
        result.respData?.let { resp ->
            if (!StringUtils.isEmpty(result.routineId)) {

                //逻辑看ImageShareDialog
                LogUtils.i("UploadExp:" + result.toString())
                ImageShareDialog.showActivity(
                    topActivity,
                    resp.shareImage,
                    resp.tracker,
                    result.routineId ?: "", false
                )
            } else if (resp.publishDocumentPoints > 0) {
                LogUtils.i("UploadExp:" + result.toString())
                QuestAlertDialog.newInstance(
                    ScoreDialogType.POST_CONTENT,
                    resp.publishDocumentPoints,
                    resp.recommendPoints
                ).show(supportFragmentManager, "tag_quest_dialog")
            }
        }

        EventBus.getDefault().post(ReLoad())

    }

    @Subscribe
    fun resetTotalUnReadCount(event: ResetTotalUnReadCount) {
        if (event.directReset) {
            message_tab_badger_tv.setBadge(event.number)
        } else {
            var currentUnReadCount = message_tab_badger_tv.badgerCount
            currentUnReadCount -= event.number
            message_tab_badger_tv.setBadge(if (currentUnReadCount >= 0) currentUnReadCount else 0)
        }

    }

    /**
     * Hides the current primary fragment. It then adds the given fragment under the tag if none
     * exists, or shows the one found, and makes that fragment the new primary one so the next call
     * hides it. The commit runs synchronously, so findFragmentByTag sees the result right after
     * this returns.
     */
    private fun FragmentManager.replaceFragment(
        containerViewId: Int,
        fragment: Fragment?,
        tag: String?
    ) {
        val transaction = beginTransaction()
        /**
         * ⚠️ 这里需要加一句 hide(currentFragment) ⚠️
         */
        val currentFragment = primaryNavigationFragment
        if (currentFragment != null) {
            transaction.hide(currentFragment)
        }
        var f = findFragmentByTag(tag)
        if (f == null) {
            f = fragment
            // fragment must be non-null whenever the tag has no fragment yet. Every caller here
            // passes one.
            transaction.add(containerViewId, fragment!!, tag)
        } else {
            transaction.show(f)
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .setMaxLifecycle(f!!, Lifecycle.State.RESUMED)
            .setPrimaryNavigationFragment(f)
            .setReorderingAllowed(true)
            .commitNowAllowingStateLoss()
    }

    override fun createView(): Int {
        return R.layout.activity_main_page
    }

    override fun hideLoading() {
    }

    override fun saveStageSuccess() {
    }

    override fun showLoading() {
    }

    /**
     * Starts this screen from any context. When an instance is already at the front of its task,
     * onCreate closes the new one.
     */
    companion object {
        fun showActivity(context: Context) {
            ActivityUtils.startActivity(Intent(context, MainPageActivity::class.java))
        }
    }
}
