/*
 * Covers jobs that run around the screens: the update check with its optional and forced dialogs,
 * the log tracker's uploads, the crash handler's relaunch, and two simple pages. setUp resets the
 * minimum release version, clears the last update check time and the cached splash data, marks the
 * agreement accepted and logs a user in. Every start therefore skips consent and checks for
 * updates. startUntil launches through the splash and waits for the wanted screen, and records
 * reads the log batches the server has received.
 */
package com.galvidex.springhalo.other

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galvidex.springhalo.AboutUs
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.ParallaxEffectActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.SettingsActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.TextViewActivity
import com.galvidex.springhalo.queue.FireLog
import com.galvidex.springhalo.queue.LogAction
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The update check, the log tracker and crash relaunch, and the remaining screens. */
@RunWith(RobolectricTestRunner::class)
class OtherJobsTest : StandInTest() {

    @Before
    fun setUp() {
        // A minimum of 1.2.0 is below the installed V1.3.1 that About us shows, so the 1.4.0
        // update is offered as optional unless a test raises the minimum.
        synchronized(server.state) { server.state.release.minVersion = "1.2.0" }
        // With no stored check time, the update check runs on this start.
        Prefs.remove("k_update_time")
        Prefs.putBoolean("sp_agreement_marked", true)
        Prefs.remove("splash_data")
        TestBackend.logIn(server, "13800000001")
    }

    /** Starts the app from the launcher and opens the screens it starts until [type] is on top. */
    private fun <T : Activity> startUntil(type: Class<T>): T {
        Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        TestBackend.idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Only the head of the started queue is looked at, and nothing is removed while
            // waiting, so the intent popped below is the one just matched.
            shadowOf(app).peekNextStartedActivity()?.component?.className == type.name
        }
        return Robolectric.buildActivity(type, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The showing update dialog (the points exchange dialog may open above it). */
    private fun updateDialog(): Dialog {
        // Picks the latest showing dialog that has the update text view, so a dialog opened above
        // it is never taken for it.
        val update = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_update_content) != null } }
        TestBackend.idleUntil { update() != null }
        return update()!!
    }

    @Test
    fun mainPageOffersTheOptionalUpdateAndAboutUsShowsTheVersion() {
        startUntil(MainPageActivity::class.java)
        val dialog = updateDialog()
        assertEquals("1. 新增打卡日历\n2. 修复已知问题", dialog.text(R.id.tv_update_content))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_update_cancel).visibility)
        // The offered version is stored in prefs by the time the dialog shows.
        assertEquals("1.4.0", Prefs.getString("k_update_version", ""))
        dialog.findViewById<View>(R.id.btn_update_cancel).performClick()
        assertFalse(dialog.isShowing)

        // About us shows the installed version at once and fetches the latest; tapping the latest
        // version brings back the same optional dialog, cancel button included.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.about_us_tv).performClick()
        val about = Robolectric.buildActivity(AboutUs::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val latest = about.findViewById<TextView>(R.id.latest_version_tv)
        assertEquals("V1.3.1", about.findViewById<TextView>(R.id.current_version_tv).text.toString())
        TestBackend.idleUntil { latest.text.toString() == "1.4.0" }
        latest.performClick()
        assertEquals(View.VISIBLE, updateDialog().findViewById<View>(R.id.btn_update_cancel).visibility)
    }

    @Test
    fun forcedUpdateShowsOnEveryCheckWithoutCancel() {
        synchronized(server.state) { server.state.release.minVersion = "1.4.0" }
        // Even with a check time of just now, a forced update is shown, with no cancel button, and
        // confirming it sends a view intent for the release URL.
        Prefs.putLong("k_update_time", System.currentTimeMillis())
        startUntil(MainPageActivity::class.java)
        val dialog = updateDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_update_cancel).visibility)
        dialog.findViewById<View>(R.id.btn_update_sure).performClick()
        val download = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(server.state.release.url, download.dataString)
    }

    private fun records() = synchronized(server.state) { server.state.logRequests.toList() }

    @Test
    fun logRecordsReachTheServerAtOnceAndImpressionsInBatchesOfTen() {
        startUntil(MainPageActivity::class.java)
        // The login event reaches the server without waiting for a batch, carrying the user id and
        // the login method in its content.
        TestBackend.idleUntil { records().flatten().any { it["action"].asString == "login" } }
        val login = records().flatten().first { it["action"].asString == "login" }
        assertEquals("1001", login["userId"].asString)
        assertEquals("2", login["content"].asJsonObject["loginMethod"].asString)

        // Eleven impressions: the first ten fill one batch of exactly ten, and the eleventh stays
        // queued.
        repeat(11) { FireLog.logData(LogAction.IMP, hashMapOf("content" to hashMapOf("itemId" to "item$it"))) }
        TestBackend.idleUntil { records().any { r -> r.size == 10 && r.all { it["action"].asString == "imp" } } }
        // the eleventh waits for the next event posted at once, and then goes too
        FireLog.logData(LogAction.CLK, hashMapOf("content" to hashMapOf("itemId" to "item0")))
        TestBackend.idleUntil { records().flatten().any { it["content"].asJsonObject["itemId"]?.asString == "item10" } }
    }

    @Test
    fun aLogFileLeftOnTheDeviceIsUploadedWhenTheAppComesToTheFront() {
        // A log file left in the files directory is uploaded as its full text once the app comes
        // to the front, then deleted, which is what the wait checks.
        val log = File(app.filesDir, "log.txt").apply { writeText("12-17 22:30 播放失败 id=502\n") }
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        TestBackend.idleUntil { !log.exists() }
        assertEquals("12-17 22:30 播放失败 id=502\n", synchronized(server.state) { server.state.logFiles.last() })
    }

    @Test
    fun crashRelaunchesTheApp() {
        startUntil(MainPageActivity::class.java)
        shadowOf(app).clearNextStartedActivities()
        // Calls the installed default handler directly instead of throwing, so the test thread
        // lives on; the handler must start the splash with CLEAR_TASK set.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, relaunch.component!!.className)
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun textViewAndParallaxPagesShowTheirContent() {
        val text = Robolectric.buildActivity(TextViewActivity::class.java).setup().get()
        // Text typed into the comment input appears in the other view on the same page.
        text.findViewById<EditText>(R.id.add_comment_input_tv).setText("今天打卡 @小满妈妈")
        assertEquals("今天打卡 @小满妈妈", text.findViewById<TextView>(R.id.social_tv).text.toString())

        val parallax = Robolectric.buildActivity(ParallaxEffectActivity::class.java).setup().get()
        // findViewsWithText collects views whose text contains the string; exactly one must exist,
        // and it must be shown.
        val shown = ArrayList<View>().also { parallax.window.decorView.findViewsWithText(it, "向上滑动查看内容", View.FIND_VIEWS_WITH_TEXT) }
        assertTrue(shown.single().isShown)
    }
}
