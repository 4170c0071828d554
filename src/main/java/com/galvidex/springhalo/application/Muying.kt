/*
 * The Application subclass whose onCreate sets up logging, crash handling, networking, video,
 * push, preferences, downloads and analytics, in a fixed order. It exposes itself through the
 * companion instance and keeps an AppLifeCycleCallBack whose current activity is read through
 * currentActivity(). Push setup first creates a high-importance notification channel on Android
 * 8.0 and above, then registers with CloudPushService. Only after that succeeds does it register
 * the vendor push channels and store the device id in appPushDeviceId. Any uncaught crash is
 * logged and the app relaunched.
 */
package com.galvidex.springhalo.application

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Environment

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.alivc.player.AliVcMediaPlayer
import com.aliyun.apsara.alivclittlevideo.net.LittleHttpManager
import com.aliyun.common.httpfinal.QupaiHttpFinal
import com.aliyun.demo.recorder.faceunity.FaceUnityManager
import com.aliyun.downloader.DownloaderManager
import com.aliyun.private_service.PrivateService
import com.aliyun.sys.AlivcSdkCore
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.downloader.PRDownloader
import com.galvidex.springhalo.R
import com.galvidex.springhalo.appPushDeviceId
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.sentry.SentryUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mob.MobSDK
import com.pixplicity.easyprefs.library.Prefs
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class Muying : Application() {

    companion object {
        /**
         * Assigned in onCreate, and reading it earlier throws
         * UninitializedPropertyAccessException. Activity callbacks, including
         * ApplicationFrontBackImpl's foreground handling, run after Application.onCreate and so
         * see it set.
         */
        lateinit var instance: Muying
            private set
    }

    /**
     * Created together with the Application object, before onCreate. ApplicationFrontBackImpl's
     * initial switch time is therefore taken here.
     */
    private val lifeCycleCallBack = AppLifeCycleCallBack()

    private fun createPushChannel() {
        // NotificationChannel exists only from API 26, and below that, notifications need no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 通知渠道的id
            val id = "1"
            // 用户可以看到的通知渠道的名字.
            val name = "push channel name"
            // 用户可以看到的通知渠道的描述
            val description = "push content"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, name, importance)
            // 配置通知渠道的属性
            mChannel.description = description
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            mChannel.vibrationPattern =
                    longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            //最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    private fun initAlivcSdk() {
        AlivcSdkCore.register(applicationContext)
        AlivcSdkCore.setLogLevel(AlivcSdkCore.AlivcLogLevel.AlivcLogInfo)
    }

    private fun initCrashReporting() {
        CrashUtils.init(CrashRelaunchListener)
    }

    private fun initPrivateService() {
        val fileStorage = Environment.getExternalStorageDirectory()
        // Resolves to the external storage root followed by /aliyun/encryptedApp.dat. This path
        // goes to PrivateService.initService together with this context.
        val licDir = "${fileStorage.absolutePath}/aliyun/encryptedApp.dat"
        PrivateService.initService(this, licDir)
        DownloaderManager.getInstance().init(this)
    }

    private fun initOkHttp() {

        QupaiHttpFinal.getInstance().initOkHttpFinal()
    }

    private fun checkDebugMode() {
        val isDebug = AppUtils.isAppDebug()
    }

    private fun configureLogUtils() {
        // Logging and console output follow the app's debug flag, so non-debug builds print
        // nothing. File logging is switched off, so the directory, prefix, extension and save-days
        // settings below matter only if it is turned on.
        val config = LogUtils.getConfig()
                .setLogSwitch(AppUtils.isAppDebug())// 设置 log 总开关，包括输出到控制台和文件，默认开
                .setConsoleSwitch(AppUtils.isAppDebug())// 设置是否输出到控制台开关，默认开
                .setGlobalTag("SpringShine")// 设置 log 全局标签，默认为空, 当全局标签不为空时，我们输出的 log 全部为该 tag，为空时，如果传入的 tag 为空那就显示类名，否则显示 tag
                .setLogHeadSwitch(true)// 设置 log 头信息开关，默认为开
                .setLog2FileSwitch(false)// 打印 log 时是否存到文件的开关，默认关
                .setDir("")// 当自定义路径为空时，写入应用的 /cache/log/ 目录中
                .setFilePrefix("")// 当文件前缀为空时，默认为 "util"，即写入文件为 "util-yyyy-MM-dd$fileExtension"
                .setFileExtension(".log")// 输出日志文件的后缀
                .setBorderSwitch(true)// 输出日志是否带边框开关，默认开
                .setSingleTagSwitch(true)// 一条日志仅输出一条，默认开
                .setConsoleFilter(LogUtils.V)// log 的控制台过滤器，和 logcat 过滤器同理，默认 Verbose
                .setFileFilter(LogUtils.V)// log 文件过滤器，和 logcat 过滤器同理，默认 Verbose
                .setStackDeep(1)// log 堆栈深度，默认为 1
                .setStackOffset(0)// 设置栈偏移，比如二次封装的话就需要设置，默认为 0
                .setSaveDays(3)// 设置日志可保留天数，默认为 -1 表示无限时长
                .setFileWriter(null)

    }

    private fun initSentry() {
        SentryUtils.init(this)
    }

    private fun configureToast() {

        // Sets the default maker that ToastUtils uses for later toasts: a translucent black
        // background, white text and a size of 15.
        ToastUtils.getDefaultMaker().setBgColor(ColorUtils.getColor(R.color.app_trans_black))
            .setTextColor(ColorUtils.getColor(R.color.app_white))
            .setTextSize(15)
    }

    private fun initUmeng() {

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "OFFICIAL", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL) //手动页面统计

        UMConfigure.setLogEnabled(false) //log开关关闭

        // The entries at index 0 and 1 of the returned array go into the map as device_id and mac,
        // and the map is then logged as JSON.
        val deviceInfo = UMConfigure.getTestDeviceInfo(this)
        val mapInfo = HashMap<String, String>()
        mapInfo["device_id"] = deviceInfo[0]
        mapInfo["mac"] = deviceInfo[1]
        LogUtils.i("Umeng TestDevice Info:" + GsonUtils.toJson(mapInfo))
    }


    fun currentActivity(): Activity? {
        // Reads through the companion instance rather than this, so any Muying reference returns
        // the same tracked activity once onCreate has run.
        return instance.lifeCycleCallBack.currentActivity
    }

    override fun onCreate() {
        super.onCreate()

        // Configured first so that every log line written by later steps uses the global tag and
        // the debug-only switches.
        configureLogUtils()

        // Installing the crash handler before the remaining SDK setup means that an uncaught crash
        // in any later step reaches CrashRelaunchListener.
        initCrashReporting()
        initSentry()



        // Registered before any activity can start. startedCount therefore begins at zero, and the
        // first onActivityStarted is reported as a foreground switch.
        registerActivityLifecycleCallbacks(lifeCycleCallBack)

        // The companion reference becomes readable from this point on. The steps above it run
        // before it is set.
        instance = this

        FaceUnityManager.getInstance().setUp(this)

        NetworkManager.init()

        initOkHttp()

        initPrivateService()

        initAlivcSdk()

        configureToast()

        // Exceptions thrown synchronously during push setup are logged and startup continues.
        // Registration failures reported later arrive in onFailed instead.
        try {
            initPush(this)
        } catch (e: Exception) {
            LogUtils.e("PUSH_TAG", "push init failed:${e.message}")
        }

        // Builds the global Prefs store in private mode, named after the package. Prefs reads and
        // writes depend on this build step having run.
        Prefs.Builder()
                .setContext(this)
                .setMode(MODE_PRIVATE)
                .setPrefsName(packageName)
                .setUseDefaultSharedPreference(true)
                .build()

        LittleHttpManager.getInstance().init(this)

        AliVcMediaPlayer.init(applicationContext)

        MobSDK.init(this)

        PRDownloader.initialize(this)



        initUmeng()

        LiveEventBus.config().enableLogger(false)
    }

    private fun initPush(context: Context) {
        this.createPushChannel()
        // The push SDK is initialised before getCloudPushService is called, and the channel is
        // created before registration so pushes arriving on Android 8.0+ have a channel to use.
        PushServiceFactory.init(context)
        val cloudPushService: CloudPushService = PushServiceFactory.getCloudPushService()

        // The callback can run after onCreate has returned. Until onSuccess runs, appPushDeviceId
        // is not set by this code.
        cloudPushService.register(context, object : CommonCallback {

            override fun onFailed(errorCode: String?, errorMsg: String?) {
                LogUtils.e("PUSH_TAG", "init CloudChannel failed:errorCode:${errorCode} errorMsg:${errorMsg}")
            }

            override fun onSuccess(response: String?) {
                cloudPushService.setNotificationSmallIcon(R.drawable.push_icon);
                LogUtils.i("PUSH_TAG", "init CloudChannel success:${cloudPushService.deviceId}")
                val deviceId = cloudPushService.deviceId

                // The vendor channels are registered only after the cloud channel succeeds, and
                // the device id is published to appPushDeviceId as the final step.
                HuaWeiRegister.register(this@Muying)
                MiPushRegister.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
                OppoRegister.register(this@Muying, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
                VivoRegister.register(context)
                appPushDeviceId = deviceId
            }

        });
    }

    /**
     * Receives uncaught crashes through CrashUtils. It logs the crash info, which may be null and
     * then logs as null, and then restarts the app through AppUtils.relaunchApp.
     */
    object CrashRelaunchListener : CrashUtils.OnCrashListener {
        override fun onCrash(crashInfo: CrashUtils.CrashInfo?) {
            LogUtils.e(crashInfo?.toString())
            AppUtils.relaunchApp()
        }
    }
}
