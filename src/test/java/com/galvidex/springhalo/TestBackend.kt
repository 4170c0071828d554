package com.galvidex.springhalo

import android.os.Looper
import android.provider.Settings
import backend.StandInServer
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

    /** The device's Android id, which the request headers carry. */
    fun setUpDevice() {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "test-device-0001")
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
