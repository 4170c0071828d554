/*
 * Opens the app's in-app web screens under Robolectric and checks the URL they load, their title
 * bar and tabs, and what the object registered as "android" does when a page calls it. Screens are
 * built with open. Activities they start are read one at a time from the shadow application's
 * queue through next, after drainStarted has emptied it. js runs each bridge call on its own
 * "JavaBridge" thread and then idles the main looper, so UI work the bridge posts back has run
 * before assertions. The tests cover the splash agreement link, a splash ad and a deep link,
 * tabbed guide and ranking pages, sign-in queries, navigation calls, page-changing calls, joining
 * and posting into a campaign, and a page that answers through named handlers.
 */
package com.galvidex.springhalo.web

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import backend.Rel
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.PhoneLoginActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.TextEditActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.UserRoutineActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebActivity
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.share.ShareWebDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** In-app web pages, and the web routes of the start, and what their "android" bridge reaches. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest : StandInTest() {

    /**
     * Takes the oldest intent started since the last read; each call consumes one, so two calls
     * read two started activities in order.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    private fun drainStarted() {
        // Reads and discards queued intents until none are left, so the next next() sees only what
        // a later action starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /**
     * setup() brings the web screen to resumed, so its WebView has loaded the URL and registered
     * its bridge before a test reads them.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    /**
     * Depth-first search of the view tree, in child order, for every WebView under v.
     */
    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single() throws unless the window holds exactly one WebView, so tabbed screens are searched
     * with webViews instead.
     */
    private fun AppCompatActivity.web(): WebView = webViews(window.decorView).single()

    private fun AppCompatActivity.titleText() = findViewById<TextView>(R.id.app_bar_title_tv).text.toString()

    /**
     * Casting ties the tests to the object the screen registered under the name "android".
     */
    private fun AppCompatActivity.bridge() = shadowOf(web()).getJavascriptInterface("android") as WebAppInterface

    /**
     * Prefers the text of the toast view's message field and falls back to the text ShadowToast
     * recorded when the toast has no such view; null when no toast has been shown.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.let {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Calls the page's bridge as WebView does, on its own "JavaBridge" thread; then runs what it posted to the main thread. */
    private fun <T> js(call: () -> T): T {
        // A fresh thread for each call, so a bridge method never runs on the main looper, which
        // Robolectric keeps paused until idled.
        val thread = HandlerThread("JavaBridge").apply { start() }
        val task = FutureTask(call)
        Handler(thread.looper).post(task)
        try {
            // Waits at most 10 seconds; an exception or failed assertion inside call comes back
            // wrapped in an ExecutionException.
            return task.get(10, TimeUnit.SECONDS)
        } finally {
            // Runs even when the call fails: the thread is stopped, and idling the main looper
            // runs whatever the bridge posted, such as a title change or a started activity.
            thread.quitSafely()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Whether a drag from the left edge is taken up by the slide-back panel that Slidr puts around the page. */
    private fun AppCompatActivity.slides(): Boolean {
        // Takes the decor view's first child as the panel that wraps the page content.
        val panel = (window.decorView as ViewGroup).getChildAt(0) as ViewGroup
        val t = SystemClock.uptimeMillis()
        // Event i is stamped 20·i ms after t at x = 5 + 10·i and y = 300, so the drag starts at x
        // = 5, near the left edge, and moves right through 15, 25 and 35.
        fun grabs(i: Int, action: Int) = panel.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, 5f + 10 * i, 300f, 0))
        grabs(0, MotionEvent.ACTION_DOWN)
        // True if the panel intercepted any of the three moves; the closing cancel ends the
        // gesture, so the next check starts from a fresh down.
        return (1..3).map { grabs(it, MotionEvent.ACTION_MOVE) }.any { it }.also { grabs(4, MotionEvent.ACTION_CANCEL) }
    }

    @Test
    fun agreementLinkOnFirstStartOpensTheAgreementPage() {
        // The launch intent with no agreement flag set shows the agreement dialog tagged
        // "user_agreement".
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val dialog = splash.supportFragmentManager.findFragmentByTag("user_agreement") as DialogFragment
        // Clicking the agreement text starts the web screen; its intent is taken from the queue
        // and opened by hand.
        dialog.dialog!!.findViewById<TextView>(R.id.user_agreement_tv).performClick()
        val web = open(next())
        assertEquals(app.getString(R.string.user_agreement_name_str), web.titleText())
        assertEquals("https://h5.app.example/src/views/userAgreement.html", shadowOf(web.web()).lastLoadedUrl)
    }

    @Test
    fun splashAdOfWebTypeAndDeepLinkType101OpenTheirPagesAboveTheMainPage() {
        TestBackend.logIn(server, "13800000001")
        // With the agreement marked, the splash skips the dialog and shows the ad stored under
        // "splash_data".
        Prefs.putBoolean("sp_agreement_marked", true)
        // An ad of type 5 with a page URL and a relateId, whose cover is served by `server`.
        Prefs.putString("splash_data", """{"advertisement":{"cover":{"url":"${server.baseUrl}ad.png"},
            "url":"https://h5.app.example/src/views/autumn.html","title":"秋日活动","id":3,"type":5,"relateId":"2001"}}""")
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        splash.findViewById<View>(R.id.splash_image_iv).performClick()
        // peek leaves the intent in the queue; both started activities are expected to be there by
        // the time something appears.
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // A tap on the ad starts two activities, the main page and the ad's web page, in either
        // order; partition separates them.
        val (main, adIntent) = listOf(next(), next()).partition { it.component!!.className.endsWith(".MainPageActivity") }
        assertEquals(1, main.size)
        val ad = open(adIntent.single())
        assertEquals("秋日活动", ad.titleText())
        val adUrl = Uri.parse(shadowOf(ad.web()).lastLoadedUrl)
        assertEquals("/src/views/autumn.html", adUrl.path)
        // The opened URL has query parameters added: page 1, activityId taken from relateId 2001,
        // share 0 and platform 2.
        assertEquals(listOf("1", "2001", "0", "2"), listOf("page", "activityId", "share", "platform").map { adUrl.getQueryParameter(it) })

        // Clearing the ad keeps the deep-link run below from showing it again.
        Prefs.remove("splash_data")
        // A deep link with type 101 and id 2002, sent to this app's package, goes through the
        // splash screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("springhalo://open?type=101&id=2002")).setPackage(app.packageName)
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // Of the two started activities, exactly one is the web screen.
        val page = open(listOf(next(), next()).single { it.component!!.className == WebViewActivity::class.java.name })
        assertEquals("活动", page.titleText())
        val pageUrl = Uri.parse(shadowOf(page.web()).lastLoadedUrl)
        assertEquals("/src/views/activity.html", pageUrl.path)
        // The deep link's id becomes the activityId query parameter of the activity page.
        assertEquals("2002", pageUrl.getQueryParameter("activityId"))
    }

    @Test
    fun routineGuideAndRankingShowTwoWebTabs() {
        TestBackend.logIn(server, "13800000001")
        val web = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/updatePerson.html", "t"))
        // Bridge code "212" with a routine id and phase id opens the guide screen in its tabbed
        // form.
        js { web.bridge().callNative("212", """{"id":"9","phaseId":"3"}""") }
        val guide = open(next())
        val tabs = guide.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(listOf("教学", "点评"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The pager starts on the second tab, not the first.
        assertEquals(1, guide.findViewById<ViewPager>(R.id.htab_viewpager).currentItem)
        // A tabbed screen holds one WebView per tab, so every loaded URL is collected.
        val guideUrls = webViews(guide.window.decorView).map { shadowOf(it).lastLoadedUrl }
        // One tab loads the teaching-videos page for routine 9 with videoType 2.
        assertTrue(guideUrls.contains("https://h5.app.example/src/views/clockinTeachVideos.html?routineId=9&videoType=2"))
        // The single-page container is hidden when the screen shows tabs.
        assertEquals(View.GONE, guide.findViewById<View>(R.id.content_ll).visibility)

        // as RoutineDetailActivity opens its ranking
        val ranking = open(WebViewActivity.getShowActivityIntent(app, "", null, false, false, true, "9", null, "tr", false))
        val rankTabs = ranking.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("期榜", "总榜"), (0 until rankTabs.tabCount).map { rankTabs.getTabAt(it)!!.text.toString() })
        // The first tab's WebView loads the ranking for routine 9 with rankType 0.
        assertEquals("https://h5.app.example/src/views/clockinRank.html?routineId=9&rankType=0",
            shadowOf(webViews(ranking.window.decorView).first()).lastLoadedUrl)
    }

    @Test
    fun bridgeAnswersWhoIsSignedInAndLogsOut() {
        val web = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/exchangeCenter.html", ""))
        val bridge = web.bridge()
        // No one has signed in yet in this test, and getRole answers "0".
        assertEquals("0", js { bridge.getRole() })

        UserManager.switchToGuest()
        TestBackend.idleUntil { UserManager.hasLocalUserData() }
        // A guest session answers "1"; after the phone sign-in below it answers "2".
        assertEquals("1", js { bridge.getRole() })
        // getStatus returns a JSON object whose id, token and role match UserManager's current
        // user.
        val status = JsonParser.parseString(js { bridge.getStatus() }).asJsonObject
        assertEquals(UserManager.user.id, status["userID"].asString)
        assertEquals(UserManager.user.access_token, status["accessToken"].asString)
        assertEquals("1", status["role"].asString)
        assertEquals("test-device-0001", status["deviceID"].asString)
        assertEquals("2", status["platform"].asString)

        TestBackend.logIn(server, "13800000001")
        assertEquals("2", js { bridge.getRole() })
        assertEquals(UserManager.user.access_token, js { bridge.getAccessToken() })
        // log shows its argument as a toast.
        js { bridge.log("页面日志") }
        assertEquals("页面日志", lastToast())

        Robolectric.buildActivity(RichTextActivity::class.java, Intent(app, RichTextActivity::class.java).putExtra("id", "2001")).setup() // a post under the page
        // Drains the queue so the intent read after logout is the one logout starts.
        drainStarted()
        js { bridge.logout() }
        // logout clears the local user data and starts AppGuidanceActivity.
        assertFalse(UserManager.hasLocalUserData())
        assertEquals(AppGuidanceActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun bridgeCallsOpenTheirScreens() {
        TestBackend.logIn(server, "13800000001")
        val web = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/talent.html", "达人"))
        val bridge = web.bridge()
        // Empties the queue, runs the call on the bridge thread, and returns the one activity that
        // call started.
        fun opened(call: () -> Unit): Intent {
            drainStarted()
            js(call)
            return next()
        }

        // Code "201" opens a new web screen; fullScreen and hideActionBar hide its title bar.
        val page = open(opened { bridge.callNative("201", """{"url":"https://h5.app.example/src/views/full.html","fullScreen":1,"hideActionBar":1}""") })
        assertEquals("https://h5.app.example/src/views/full.html", shadowOf(page.web()).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.app_title_bar).visibility)
        // With fullScreen, content_ll no longer has LinearLayout layout params.
        assertTrue(page.findViewById<View>(R.id.content_ll).layoutParams !is android.widget.LinearLayout.LayoutParams)

        // Codes "210" and "211" open the two routine screens; the id passes through as routine_id.
        opened { bridge.callNative("210", """{"id":"31"}""") }.let {
            assertEquals(RoutineDetailActivity::class.java.name, it.component!!.className)
            assertEquals("31", it.getStringExtra("routine_id"))
        }
        opened { bridge.callNative("211", """{"id":"32"}""") }.let {
            assertEquals(UserRoutineActivity::class.java.name, it.component!!.className)
            assertEquals("32", it.getStringExtra("routine_id"))
        }
        opened { bridge.gotoUserProfile("1004") }.let {
            assertEquals(UserProfileActivity::class.java.name, it.component!!.className)
            assertEquals("1004", it.getStringExtra("user_id"))
        }
        opened { bridge.gotoRichText("501") }.let {
            assertEquals(RichTextActivity::class.java.name, it.component!!.className)
            assertEquals("501", it.getStringExtra("id"))
        }
        opened { bridge.gotoVideo("502") }.let {
            assertEquals(VideoPlayerActivity::class.java.name, it.component!!.className)
            assertEquals("502", it.getStringExtra("id"))
        }
        assertEquals(PhoneLoginActivity::class.java.name, opened { bridge.login() }.component!!.className)

        // Only the URL, title, item id and channel arguments are checked on the share object
        // below.
        js { bridge.showShareBoard("https://h5.app.example/src/views/talent.html?id=7", "", "达人榜", "", "3", "7", "talent") }
        val board = web.supportFragmentManager.findFragmentByTag("tag_share_web_view_dialog") as ShareWebDialog
        assertTrue(board.requireDialog().isShowing)
        assertEquals(listOf("https://h5.app.example/src/views/talent.html?id=7", "达人榜", "7", "talent"),
            board.shareObj.run { listOf(url, shareTitle, itemId, channel) })
        // Dismissing first shows that code "213" below opens the share board again rather than
        // finding the old one still added.
        board.dismiss()
        js { bridge.callNative("213", """{"url":"https://h5.app.example/src/views/talent.html","shareTitle":"达人榜"}""") }
        assertTrue(web.supportFragmentManager.findFragmentByTag("tag_share_web_view_dialog")!!.isAdded)
    }

    @Test
    fun bridgeChangesItsOwnPage() {
        TestBackend.logIn(server, "13800000001")
        val web = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/updatePerson.html", "编辑资料", changeUserInfo = true))
        val bridge = web.bridge()
        js {
            // Code "202" sets the screen title from the page.
            bridge.callNative("202", """{"title":"我的资料"}""")
            // Inside js this runs on the bridge thread before the main looper idles, so the title
            // is still the old one.
            assertEquals("编辑资料", web.titleText()) // not changed from the page's thread
        }
        // The title change was posted to the main thread and has run now that js has idled the
        // looper.
        assertEquals("我的资料", web.titleText())

        // While the override is on, back is passed to the page as onBackPressed() script instead
        // of closing the screen.
        js { bridge.overRideBackBtn(true) }
        web.onBackPressed()
        assertFalse(web.isFinishing)
        assertEquals("onBackPressed()", shadowOf(web.web()).lastEvaluatedJavascript)

        // Code "900" with enableSlideBack 0 or 1 turns the slide-back panel's edge drag off and
        // on.
        assertTrue(web.slides())
        js { bridge.callNative("900", """{"enableSlideBack":0}""") }
        assertFalse(web.slides())
        js { bridge.callNative("900", """{"enableSlideBack":1}""") }
        assertTrue(web.slides())

        assertFalse(web.isFinishing)
        js { bridge.overRideBackBtn(false) }
        // With the override off, back closes the screen.
        web.onBackPressed()
        assertTrue(web.isFinishing)

        val other = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/fans.html", "粉丝"))
        // closeWebView finishes the screen that owns the bridge.
        js { other.bridge().closeWebView() }
        assertTrue(other.isFinishing)
    }

    @Test
    fun campaignPageJoinsAndPostsIntoTheCampaign() {
        TestBackend.logIn(server, "13800000001")
        val me = UserManager.user.id
        val web = open(WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/activity.html?activityId=2001", "活动"))
        val bridge = web.bridge()

        // Joining campaign 2001 succeeds and is recorded in server.state; joining 2002 fails and
        // leaves no participation behind.
        js { bridge.joinActivity("2001") }
        TestBackend.idleUntil { lastToast() == "活动参与成功" }
        assertTrue(server.state.participations.contains(Rel(me, "2001")))
        js { bridge.joinActivity("2002") }
        TestBackend.idleUntil { lastToast() == "活动参与失败" }
        assertFalse(server.state.participations.contains(Rel(me, "2002")))

        // Without the storage permission, the first call only requests WRITE_EXTERNAL_STORAGE and
        // shows no dialog.
        js { bridge.postDocFromActivty("2001") }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(web).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SystemClock.sleep(1000) // past the guard against double taps
        // With the permission granted, the call shows a publish dialog; its article choice starts
        // TextEditActivity with the campaign id in act_id_weiyi.
        js { bridge.postDocFromActivty("2001") }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.publish_article).performClick()
        val post = next()
        assertEquals(TextEditActivity::class.java.name, post.component!!.className)
        assertEquals("2001", post.getStringExtra("act_id_weiyi"))
    }

    @Test
    fun jsBridgePageAnswersThroughItsHandlers() {
        val page = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java)).setup().get()
        val webView = page.web()
        assertEquals("https://github.com/lzyzsd/JsBridge", shadowOf(webView).lastLoadedUrl)
        // onPageFinished is called by hand, and it injects the script that defines
        // WebViewJavascriptBridge into the page.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://github.com/lzyzsd/JsBridge")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("WebViewJavascriptBridge"))

        // The native side is reached through reflection by its registered name "_jsBridgeNative",
        // and send takes a handler name, data and a callback id.
        val native = shadowOf(webView).getJavascriptInterface("_jsBridgeNative")
        val send = native.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java)
        js { send.invoke(native, "saveData", "{\"k\":1}", "cb_1") }
        // The "saveData" handler answers with a fixed string through _handleResponse, tagged with
        // the caller's callback id.
        assertEquals("WebViewJavascriptBridge._handleResponse(\"cb_1\",\"Received data from JS\")", shadowOf(webView).lastEvaluatedJavascript)
        js { send.invoke(native, "", "hello", "cb_2") }
        // An empty handler name still gets an answer tagged with its callback id.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.startsWith("WebViewJavascriptBridge._handleResponse(\"cb_2\""))

        // While the WebView can go back, back steps back once in the page's history and the screen
        // stays open.
        shadowOf(webView).setCanGoBack(true)
        page.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(page.isFinishing)
    }
}
