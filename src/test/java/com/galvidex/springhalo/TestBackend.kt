package com.galvidex.springhalo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerImpl
import backend.StandInServer
import com.readystatesoftware.chuck.ChuckInterceptor
import com.readystatesoftware.chuck.internal.support.NotificationHelper
import com.aliyun.svideo.base.ShortVideoOutput
import com.aliyun.video.common.utils.FastClickUtil
import com.esafirm.imagepicker.features.ImagePicker
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.database.DB
import com.galvidex.springhalo.net.NetworkManager
import com.galvidex.springhalo.presenter.LoginPresenter
import com.galvidex.springhalo.utils.QuestCountDownTimer
import okhttp3.OkHttpClient
import com.pixplicity.easyprefs.library.Prefs
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in server for a test class, and the waits a test needs while the app talks to it. */
object TestBackend {

    /** Starts a fresh server and points the app's API and upload base URLs at it (read when the app starts). */
    fun start(): StandInServer {
        val server = StandInServer().start()
        System.setProperty("springhalo.api.url", server.baseUrl)
        System.setProperty("springhalo.upload.url", server.baseUrl)
        return server
    }

    /**
     * The host's part that Robolectric leaves out: the device's Android id, which the request headers
     * carry, and the manifest's content providers, which Android creates when the process starts.
     */
    fun setUpDevice() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device-0001")
        // each test is a new process: no database or cached user yet, and WorkManager unset, as its initializer expects
        DB.db = null
        NotificationHelper.clearBuffer() // Chuck's transactions of earlier tests
        UserManager.deleteLocalUserData()
        // no push registration yet (the guest login's device-id)
        appPushDeviceId = ""
        // the device's picker and recorder have nothing to hand over yet
        ImagePicker.pickedPaths = emptyList()
        ShortVideoOutput.videoPath = ""
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // the last tap's uptime, from an earlier test's clock
        FastClickUtil::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.set(null, Long.MIN_VALUE / 2)
        // no reading countdown running (an earlier test's waits on that test's looper clock, which is gone)
        QuestCountDownTimer::class.java.getDeclaredField("inLock").apply { isAccessible = true }.setBoolean(null, false)
        // and no event bus subscribers (activities of an earlier test stay registered to the old bus)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Chuck's notification buffer is not thread-safe (a race fails requests made at once); the host has no
        // notification shade, so the app's Chuck interceptors post none
        for (r in listOf(NetworkManager.retrofit, NetworkManager.retrofitUpload)) {
            (r.callFactory() as OkHttpClient).interceptors().filterIsInstance<ChuckInterceptor>().forEach { it.showNotification(false) }
        }
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Lets the requests still in flight finish and answer on the main looper now, at a test's end, rather than in
     * the next test, which starts without a user (the answers' handlers read it).
     */
    fun settle() {
        val client = NetworkManager.retrofit.callFactory() as OkHttpClient
        repeat(3) {
            idleUntil { client.dispatcher().runningCallsCount() == 0 }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Logs in through the app's phone login (LoginPresenter) with the code [server] issued for [phone]. */
    fun logIn(server: StandInServer, phone: String): User {
        LoginPresenter().sendSMS(phone) {}
        val code = { synchronized(server.state) { server.state.smsCodes[phone] } }
        idleUntil { code() != null }
        LoginPresenter().loginByPhoneNumber(phone, code()!!)
        idleUntil { UserManager.hasLocalUserData() && UserManager.user.phone == phone }
        return UserManager.user
    }

    /** Becomes a guest through the app's own switch (UserManager.switchToGuest, the activate endpoint). */
    fun guest(): User {
        UserManager.switchToGuest()
        idleUntil { UserManager.hasLocalUserData() && UserManager.user.isGuest }
        return UserManager.user
    }

    /** Goes from the launcher to the main page (consent given, as the current user) and waits for its home feed. */
    fun startHome(): MainPageActivity {
        val app = RuntimeEnvironment.getApplication()
        Prefs.putBoolean("sp_agreement_marked", true)
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        var main: Intent? = null
        idleUntil {
            main = main ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MainPageActivity::class.java.name }
            main != null
        }
        val page = Robolectric.buildActivity(MainPageActivity::class.java, main).setup().get()
        idleUntil { page.findViewById<RecyclerView>(R.id.feed_list_rv)?.adapter?.itemCount ?: 0 > 0 }
        return page
    }

    /** Scrolls the home feed of [main] down to the first post titled [title] (loading more as it goes), taps it and returns what that started. */
    fun tapInFeed(main: Activity, title: String): Intent {
        val rv = main.findViewById<RecyclerView>(R.id.feed_list_rv)
        val frames = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        var pos = 0
        while (true) {
            if (pos == rv.adapter!!.itemCount) {
                rv.scrollToPosition(0)
                frames()
                rv.scrollBy(0, 1_000_000)
                idleUntil { frames(); pos < rv.adapter!!.itemCount }
            }
            idleUntil { rv.scrollToPosition(pos); frames(); rv.findViewHolderForAdapterPosition(pos) != null }
            val item = rv.findViewHolderForAdapterPosition(pos++)!!.itemView
            if (item.findViewById<TextView>(R.id.title_tv)?.text?.endsWith(title) == true) {
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
                item.performClick()
                return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            }
        }
    }
}

/**
 * A test class against the stand-in server: a fresh server for the class (or each test); before each test the device is set up,
 * after it the requests still in flight answer ([TestBackend.settle]), not in the next test.
 */
abstract class StandInTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestBackend.start()
        }
    }

    protected val app: Application get() = RuntimeEnvironment.getApplication()

    /** Whether each test starts on the seed's state; the server is reset before the device is set up. */
    protected open val freshServerEachTest = false

    @Before
    fun setUpDevice() {
        if (freshServerEachTest) server.reset()
        TestBackend.setUpDevice()
    }

    @After
    fun settleRequests() = TestBackend.settle()
}
