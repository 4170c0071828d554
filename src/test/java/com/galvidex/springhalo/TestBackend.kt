package com.galvidex.springhalo

import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.work.impl.WorkManagerImpl
import backend.StandInServer
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.database.DB
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
        UserManager.deleteLocalUserData()
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        // nor an event bus holding the subscribers (activities, fragments) of an earlier test
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
