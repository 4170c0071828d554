/*
 * Runs the launch screen, which shows an ad cached on an earlier launch and then routes the user
 * onward. initView starts a fresh ad request whose valid result is cached in Prefs for a later
 * launch. It then either shows the agreement dialog or goes straight to setupSplash. setupSplash
 * reads deep-link parameters and the cached ad, and fills adClicked, splashData, adItemType,
 * activityId, routineId and hasDeepLink. The countdown, skip button, ad tap, loggedIn and dialog
 * confirmation all end in checkLoginAndNavigate. That step picks guidance, profile completion or
 * the main page, and launchMainPage stacks a deep-link or ad target above the main page.
 */
package com.galvidex.springhalo

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.aliyun.video.common.utils.FastClickUtil
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.galvidex.springhalo.customview.EmptyType
import com.galvidex.springhalo.data.AllCategory
import com.galvidex.springhalo.data.SplashData
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserCompletionInfo
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.UserAgreementDialog
import com.galvidex.springhalo.exception.ApiException
import com.galvidex.springhalo.fragment.CloseDialog
import com.galvidex.springhalo.mvp.BaseActivity
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.net.response.ResponseTransformer
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.ItemType
import com.galvidex.springhalo.queue.LogAction
import com.galvidex.springhalo.queue.LogChannel
import com.galvidex.springhalo.schedulers.SchedulerProvider
import com.galvidex.springhalo.utils.DEEPLINK_TYPE_ACTIVITY
import com.galvidex.springhalo.utils.DEEPLINK_TYPE_ROUTINE
import com.galvidex.springhalo.utils.GlideUtil
import com.galvidex.springhalo.utils.WebUtil
import com.galvidex.springhalo.view.LoginView
import com.mob.MobSDK
import com.mob.OperationCallback
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_splash.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * @Desciption: 开屏页
 */
class SplashActivity : BaseActivity<LoginView, LoginPresenter>(), LoginView {

    /** 开屏倒计时3秒*/
    private lateinit var countDownTimer: CountDownTimer

    /**
     * 是否处理开屏广告的标识
     * false 直接跳转
     * true 点击进入广告详情页
     */
    private var adClicked = false

    /**
     * 广告对应的信息
     */
    private var splashData: SplashData? = null

    /**
     * 广告跳转类型
     */
    private var adItemType = ItemType.NATIVE_LOGIC

    /** 活动ID*/
    private var activityId: String? = null

    /** 嗨练ID*/
    private var routineId: String? = null

    /** 是否是深度链接跳转 */
    private var hasDeepLink = false

    companion object {
        /**
         * The context only builds the intent; ActivityUtils performs the start.
         */
        fun showActivity(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * Full-screen and transparent bars let the splash image cover the whole display, with dark
     * status icons drawn on top.
     */
    override fun setStatusBar() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .statusBarDarkFont(true)
                .transparentBar()
                .init()
    }

    override fun createView(): Int = R.layout.activity_splash

    override fun initView() {
        // The request runs before the agreement check, so a fresh ad is cached even while the
        // first-launch dialog waits. This screen shows only what an earlier launch cached.
        requestSplashData()
        // 首次进入应用
        if (Prefs.getBoolean("sp_agreement_marked", false)) {
            setupSplash()
        } else {
            showPrivacyDialog()
        }
    }

    /**
     * setupSplash reads Prefs at the moment it runs, so a response that arrives after that read is
     * shown on a following launch.
     */
    private fun requestSplashData() {
        NetworkManager.getRequest().splashData()
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(object : Observer<SplashData> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(splashData: SplashData) {
                        val ad = splashData.advertisement
                        // An ad is kept only with a cover and an id above zero, and a null id
                        // counts as 0. For example, id 7 with a cover is stored, but id 0 or a
                        // missing cover clears the cache so the next launch skips the ad.
                        if (ad?.cover != null && (ad.id ?: 0) > 0) {
                            Prefs.putString("splash_data", Gson().toJson(splashData))
                        } else {
                            LogUtils.e("开屏广告返回数据非法:$splashData")
                            Prefs.remove("splash_data")
                        }
                    }

                    // On failure, any previously cached ad stays in Prefs and is used again.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }
                })
    }

    override fun onPause() {
        super.onPause()
        // FireLog is told about pause and resume so its logging follows this screen's lifecycle.
        FireLog.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        FireLog.onResume(this)
    }

    override fun onDestroy() {
        // The timer exists only once setupSplash has run, which never happens if the agreement
        // dialog is still open or was declined.
        if (::countDownTimer.isInitialized) countDownTimer.cancel()
        super.onDestroy()
    }

    override fun loginSuccess() {
    }

    override fun loginFailed() {
    }

    override fun bindSuccess() {
    }

    override fun bindFail() {
    }

    override fun onCheckUserProfileComplete(isComplete: Boolean, checkInfo: UserCompletionInfo?) {
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType?) {

    }

    override fun onDisconnected() {
    }

    override fun loggedIn(user: User) {
        // Navigation reuses the current adClicked, so an ad tap made before this callback still
        // opens its target.
        checkLoginAndNavigate(adClicked)
    }

    override fun updateCategory(data: AllCategory) {
    }

    override fun showLoading() {

    }

    override fun hideLoading() {
    }

    override fun showAlertDialog() {
    }

    override fun showError(e: Throwable) {
        // ApiException shows the server-error cover, and any other error shows the no-network
        // cover. Both retry buttons open AppGuidanceActivity and close this screen.
        if (e is ApiException) {
            // 服务器端错误，其他异常则显示断网
            empty_cover_v.setCoverType(EmptyType.SERVER_ERROR, true)
            empty_cover_v.visibility = View.VISIBLE
            empty_cover_v.retryBtn.setOnClickListener {
                // FastClickUtil drops rapid repeat taps so the guidance screen is not opened
                // twice.
                if (FastClickUtil.isFastClick()) return@setOnClickListener
                AppGuidanceActivity.showActivity(this)
                finish()
            }
        } else {
            empty_cover_v.setCoverType(EmptyType.NO_NET, true)
            empty_cover_v.visibility = View.VISIBLE
            empty_cover_v.retryBtn.setOnClickListener {
                if (FastClickUtil.isFastClick()) return@setOnClickListener
                AppGuidanceActivity.showActivity(this)
                finish()
            }
        }
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter(this)

    override fun initData() {
    }

    /**
     * 设置启动图
     */
    private fun setupSplash() {
        skip_btn.setOnClickListener {
            // Cancelling first stops onFinish from navigating a second time after the skip.
            countDownTimer.cancel()
            checkLoginAndNavigate(false)
        }

        // The timer runs 3000 ms with a tick each 1000 ms. onTick shows whole seconds by integer
        // division, so 2999 ms left displays 2s. onFinish navigates as not clicked.
        countDownTimer = object : CountDownTimer(3 * 1000.toLong(), 1000.toLong()) {
            override fun onFinish() {
                skip_btn.text = "跳过 0s"
                checkLoginAndNavigate(false)
            }

            override fun onTick(millisUntilFinished: Long) {
                LogUtils.i("开屏倒计时:$millisUntilFinished")
                skip_btn.text = "跳过 ${millisUntilFinished / 1000}s"
            }
        }

        val deepType = intent.data?.getQueryParameter("type")
        // hasDeepLink becomes true for any type value, even one that matches neither constant. In
        // that case no id is stored and launchMainPage adds no target.
        if (deepType != null) {
            hasDeepLink = true
            when (deepType) {
                DEEPLINK_TYPE_ACTIVITY -> {
                    activityId = intent.data?.getQueryParameter("id")
                }
                DEEPLINK_TYPE_ROUTINE -> {
                    routineId = intent.data?.getQueryParameter("id")
                }
            }
        }
        LogUtils.e("deepType:$deepType")

        val splashDataJson = Prefs.getString("splash_data", "")
        // Without a cached ad, the skip button and timer are never started and navigation happens
        // at once.
        if (splashDataJson.isNotEmpty()) {
            skip_btn.visibility = View.VISIBLE
            // The timer starts before parsing, so the screen still moves on after three seconds if
            // the JSON cannot be read.
            countDownTimer.start()

            try {
                val cachedSplashData = Gson().fromJson(Prefs.getString("splash_data", ""), SplashData::class.java)
                this.splashData = cachedSplashData
                if (cachedSplashData != null) {
                    val advertisement = cachedSplashData.advertisement
                    if (advertisement != null) {
                        // The ad's type picks the jump target. NATIVE_LOGIC leaves the image
                        // without a tap handler.
                        adItemType = ItemType.creator(advertisement.type.toString())
                        advertisement.cover?.let {
                            val imageUrl = it.url
                            // DiskCacheStrategy.ALL keeps the downloaded image on disk so later
                            // launches can load it from disk.
                            val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            GlideUtil.loadImage(this, imageUrl, requestOptions, splash_image_iv)
                        }
                        // One impression is reported each time a cached ad is shown, whether or
                        // not it is tapped.
                        reportImpression(splashData!!)
                        if (adItemType != ItemType.NATIVE_LOGIC) {
                            // 点击处理
                            splash_image_iv.setOnClickListener {
                                // The tap stops the countdown, reports the click and navigates
                                // with true so addAdIntent opens the ad target.
                                adClicked = true
                                countDownTimer.cancel()

                                reportClick(splashData!!)
                                checkLoginAndNavigate(adClicked)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else {
            checkLoginAndNavigate(false)
        }
    }

    /**
     * 检查登录并跳转页面
     *
     * @param isAdClicked 是否点击了广告
     */
    private fun checkLoginAndNavigate(isAdClicked: Boolean) {
        // Without local user data, the ad-click flag is saved under key_pending_splash before the
        // guidance screen opens, so a later step can read it.
        if (UserManager.hasNoLocalUserData()) {
            Prefs.putBoolean("key_pending_splash", isAdClicked)
            AppGuidanceActivity.showActivity(this)
            finish()
            return
        }
        // The profile check is asynchronous on a new LoginPresenter. If the profile is complete,
        // the main page opens. If it is incomplete and has no info, the flow goes to guidance as
        // for a missing user. Otherwise the info is passed to UserInfoCompleteActivity.
        LoginPresenter().checkProfileComplete { isComplete, completionInfo ->
            if (isComplete) {
                launchMainPage(isAdClicked)
            } else {
                if (completionInfo == null) {
                    Prefs.putBoolean("key_pending_splash", isAdClicked)
                    AppGuidanceActivity.showActivity(this)
                    finish()
                } else {
                    UserInfoCompleteActivity.showActivity(this, completionInfo)
                    finish()
                }
            }
        }
    }

    /**
     * 跳转主页面
     */
    private fun launchMainPage(isAdClicked: Boolean) {
        // 跳转首页
        val mainPage = Intent(this, MainPageActivity::class.java)
        // The intents start as one stack with the main page at the bottom, so leaving a deep-link
        // or ad target returns to the main page.
        val intents = arrayListOf<Intent>(mainPage)
        // A deep link takes precedence, so an ad tap on a deep-linked launch opens only the main
        // page plus the link target.
        if (hasDeepLink) {
            addDeepLinkIntents(intents)
        } else {
            addAdIntent(isAdClicked, intents)
        }
        ActivityUtils.startActivities(intents.toTypedArray())
        finish()
    }

    private fun addDeepLinkIntents(intents: ArrayList<Intent>) {
        activityId?.let {
            // An activity id opens the hybrid activity page with page 1 and that activityId as
            // query values.
            intents.add(WebViewActivity.getShowActivityIntent(this, WebUtil.getHybridPageUrl("https://h5.app.example/src/views/activity.html", mutableMapOf(Pair("page", "1"), Pair("activityId", it))), "活动"))
        }

        // A routine id opens its detail screen directly above the main page.
        routineId?.let { intents.add(RoutineDetailActivity.getShowActivityIntent(this, it)) }
    }

    private fun addAdIntent(isAdClicked: Boolean, intents: ArrayList<Intent>) {
        // Only a tapped ad adds a target. Each type passes relateId to its own screen, and types
        // not listed add nothing.
        if (isAdClicked) {
            when (adItemType) {
                ItemType.NATIVE_LOGIC -> {
                    // 不跳转直接进主页
                }
                ItemType.ROUTINE -> {
                    // 跳转嗨练页面
                    val advertisement = splashData?.advertisement
                    if (advertisement != null) {
                        intents.add(RoutineDetailActivity.getShowActivityIntent(this, advertisement.relateId))
                    }
                }
                ItemType.VIDEO -> {
                    // 播放教学视频
                    val advertisement = splashData?.advertisement
                    if (advertisement != null) {
                        intents.add(VideoPlayerActivity.getShowActivityIntent(this, docId = advertisement.relateId))
                    }
                }
                ItemType.RICH_TEXT -> {
                    // 打开富文本详情
                    val advertisement = splashData?.advertisement
                    if (advertisement != null) {
                        intents.add(RichTextActivity.getShowActivityIntent(this, advertisement.relateId))
                    }
                }
                ItemType.USER_PROFILE -> {
                    // 查看个人中心
                    val advertisement = splashData?.advertisement
                    if (advertisement != null) {
                        intents.add(UserProfileActivity.getShowActivityIntent(this, advertisement.relateId))
                    }
                }
                // ACTIVITY and ADVERTISE both open the ad's own url as a hybrid page, with
                // relateId as activityId and the ad title as the page title.
                ItemType.ACTIVITY, ItemType.ADVERTISE -> {
                    val advertisement = splashData?.advertisement
                    if (advertisement != null) {
                        // 打开网页
                        intents.add(WebViewActivity.getShowActivityIntent(this, WebUtil.getHybridPageUrl(advertisement.url,
                                mutableMapOf(Pair("page", "1"), Pair("activityId", advertisement.relateId))), advertisement.title))
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 展示上报
     */
    private fun reportImpression(splashData: SplashData) {
        // The payload nests its fields under "content". itemId is the ad id as a string, and
        // targetType is the adItemType resolved in setupSplash.
        val logContent = hashMapOf<String, Any>()
        logContent["content"] = hashMapOf<String, Any>().apply {
            // The caller sets this only after checking that advertisement is not null.
            this["itemId"] = splashData.advertisement!!.id.toString()
            this["channel"] = LogChannel.SPLASH.value
            this["itemType"] = ItemType.SPLASH.value

            this["targetId"] = splashData.advertisement!!.relateId
            this["targetType"] = adItemType.value
            this["tracker"] = splashData.tracker
        }
        FireLog.logData(LogAction.IMP, logContent)
    }

    /**
     * 点击上报
     */
    private fun reportClick(splashData: SplashData) {
        // Builds the same payload as reportImpression and differs only by sending LogAction.CLK.
        val logContent = hashMapOf<String, Any>()
        logContent["content"] = hashMapOf<String, Any>().apply {
            this["itemId"] = splashData.advertisement!!.id.toString()
            this["channel"] = LogChannel.SPLASH.value
            this["itemType"] = ItemType.SPLASH.value

            this["targetId"] = splashData.advertisement!!.relateId
            this["targetType"] = adItemType.value
            this["tracker"] = splashData.tracker
        }
        FireLog.logData(LogAction.CLK, logContent)
    }

    /**
     * 未同意用户协议
     */
    private fun showPrivacyDialog() {
        // Cancelling submits a refusal to MobSDK and exits the app. Confirming submits a grant,
        // stores the flag, starts the splash and posts CloseDialog on EventBus.
        UserAgreementDialog.newInstance(getString(R.string.privacy_hint), StringUtils.getString(R.string.user_agreement)).setOnActionListener(object : UserAgreementDialog.OnActionListener {
            override fun onCancel() {
                submitPolicyGrant(false)
                AppUtils.exitApp()
            }

            override fun onConfirm() {
                submitPolicyGrant(true)
                // The flag is written before setupSplash so later launches skip the dialog even if
                // this one is interrupted.
                Prefs.putBoolean("sp_agreement_marked", true)
                setupSplash()

                EventBus.getDefault().post(CloseDialog())
            }
        }).show(supportFragmentManager, "user_agreement")
    }

    /**
     * 提交隐私授权结果
     */
    private fun submitPolicyGrant(grantResult: Boolean) {
        // Either outcome is only logged. A failed submission does not stop the splash or the exit.
        MobSDK.submitPolicyGrantResult(grantResult, object : OperationCallback<Void?>() {
            override fun onComplete(v: Void?) {
                // SDK接口调用成功
                LogUtils.d("${getString(R.string.privacy_name_str)}授权结果提交：${"成功"}")
            }

            override fun onFailure(throwable: Throwable) {
                // SDK接口调用失败
                LogUtils.d("${getString(R.string.privacy_name_str)}授权结果提交：${"失败"}")
            }
        })
    }
}
