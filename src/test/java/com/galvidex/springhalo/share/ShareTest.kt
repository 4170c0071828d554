/*
 * Drives the app's share sheets under Robolectric and checks what reaches the SDK and the server.
 * Most tests reach a screen through mainPage, which walks the consent dialog, the login and two
 * splash starts. Each test then opens a sheet DialogFragment, clicks a platform row, and reads the
 * params that the ShareSDK platform recorded, the latest toast, or server.state. The size of a
 * platform's recorded list is taken before a click, so only the params that click added are
 * checked. Reads of server.state are synchronized on it because the server answers on other
 * threads.
 */
package com.galvidex.springhalo.share

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.blankj.utilcode.util.PathUtils
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.dialog.ImageShareDialog
import com.galvidex.springhalo.fragment.share.ShareAndBlockFragment
import com.galvidex.springhalo.fragment.share.ShareFragment
import com.galvidex.springhalo.post.PostScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/** The share sheets of posts, user cards, routines, web pages and images, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ShareTest : StandInTest() {

    /**
     * Runs after every test, even a failed one, so a cancel or error outcome set by one test
     * cannot carry over into the next.
     */
    @After
    fun tearDown() {
        System.clearProperty("sharesdk.outcome")
    }

    /** A first start: consent agreed on its dialog, the user logged in, then the splash leads to the main page. */
    private fun mainPage(): MainPageActivity {
        // setup() runs create, start and resume, so the consent dialog fragment is already added
        // under the tag user_agreement when it is looked up below.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        (splash.supportFragmentManager.findFragmentByTag("user_agreement") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.confirm_btn).performClick()
        // The login comes after consent, so the session already exists when the splash starts for
        // the second time.
        TestBackend.logIn(server, "13800000001")
        // the first start may have reached the guide before the login answered: start again, as a person would
        while (shadowOf(app).nextStartedActivity != null) Unit
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        var main: Intent? = null
        val seen = mutableListOf<String?>()
        runCatching {
            // Polls for up to 30 seconds. Each round moves the main looper clock 500 ms so the
            // splash timers fire, then pops started intents, recording each class name in seen and
            // stopping at the first MainPageActivity. Any intents popped before it are dropped.
            TestBackend.idleUntil(30_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                main = generateSequence { shadowOf(app).nextStartedActivity }.onEach { seen += it.component?.className }
                    .firstOrNull { it.component?.className == MainPageActivity::class.java.name }
                main != null
            }
        }.onFailure { throw AssertionError("no main page; started: $seen", it) }
        // The main page is built from the intent the splash sent, so its extras are the ones the
        // app chose.
        return Robolectric.buildActivity(MainPageActivity::class.java, main).setup().get()
    }

    /**
     * Shows the dialog under tag and idles the main looper, so the transaction commits and the
     * dialog has a window. The decor view is returned so rows can be found by id.
     */
    private fun FragmentActivity.sheet(dialog: DialogFragment, tag: String): View {
        dialog.show(supportFragmentManager, tag)
        shadowOf(Looper.getMainLooper()).idle()
        return dialog.requireDialog().window!!.decorView
    }

    /**
     * Params the named platform recorded, in order. Callers note the size before a click and look
     * only past it.
     */
    private fun shared(platform: String): List<Platform.ShareParams> = ShareSDK.getPlatform(platform).shared

    /**
     * Prefers the message TextView inside the toast's own view, because the app can give toasts a
     * custom view. It falls back to the plain toast text when there is no such view, and returns
     * null when no toast has been shown.
     */
    private fun lastToast(): String? = ShadowToast.getLatestToast()?.let {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** The post opened on its screen above the main page, as from the feed; its share button opens the sheet. */
    private fun postSheet(docId: String): View {
        // PostScreen opens the post by id; tapping its share button adds the share-and-report
        // dialog under tag_share_and_report_dialog, which is read back here.
        val post = PostScreen(server)
        val screen = post.open(docId)
        post.tap(screen.findViewById(R.id.feed_share_btn))
        return (screen.supportFragmentManager.findFragmentByTag("tag_share_and_report_dialog") as DialogFragment)
            .requireDialog().window!!.decorView
    }

    /**
     * One click on the moments row should report the share once, so the post's shareNums becomes
     * 1, show the points toast, and send a title made of the author mention and the post title.
     */
    @Test
    fun sharingAPostReportsItAndShowsThePointsToast() {
        // a seeded post of the home feed; the main page under it shows the points toast
        val doc = TestBackend.tapInFeed(mainPage(), "宝宝湿疹护理心得").getStringExtra("id")!!
        val moments = shared(WechatMoments.NAME).size
        postSheet(doc).findViewById<View>(R.id.weiChat_circle_tv).performClick()
        // The server count is read only after the toast appears.
        TestBackend.idleUntil { lastToast() == "分享成功 +5成长币" }
        assertEquals(1, synchronized(server.state) { server.state.shareNums[doc] })
        assertEquals("@棉花糖妈妈 宝宝湿疹护理心得", shared(WechatMoments.NAME).drop(moments).single().title)
    }

    /**
     * Cancel and error outcomes both still pass params to the platform, so two identical entries
     * are recorded. Neither outcome adds to shareNums or shows the points toast.
     */
    @Test
    fun aCancelledOrFailedShareIsNotReported() {
        mainPage()
        val doc = PostScreen(server).newPost()
        val sheet = postSheet(doc)
        val weibo = shared(SinaWeibo.NAME).size
        // The system property picks the outcome for the next click; tearDown clears it.
        System.setProperty("sharesdk.outcome", "cancel")
        sheet.findViewById<View>(R.id.weibo_tv).performClick()
        System.setProperty("sharesdk.outcome", "error")
        sheet.findViewById<View>(R.id.weibo_tv).performClick()
        // Moves the clock a second, sleeps so work off the main thread can post back, then idles
        // again. Any late report or toast would land before the negative checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("七个月宝宝的第一口辅食 @SpringHalo", "七个月宝宝的第一口辅食 @SpringHalo"), shared(SinaWeibo.NAME).drop(weibo).map { it.text })
        assertNull(synchronized(server.state) { server.state.shareNums[doc] })
        assertNotEquals("分享成功 +5成长币", lastToast())
    }

    /**
     * Your own card and another user's card both go to the chat row as a mini-program with a path
     * and a link url; the other user's card also goes to moments with a title.
     */
    @Test
    fun userCardsAreSharedAsMiniProgramsAndLinks() {
        val main = mainPage()
        val me = UserManager.user
        val wechat = shared(Wechat.NAME).size
        main.sheet(ShareFragment.newInstance(me.avatar, me.shareId, me.nickName), "tag_share")
            .findViewById<View>(R.id.weiChat_tv).performClick()
        TestBackend.idleUntil { shared(Wechat.NAME).size > wechat }
        val card = shared(Wechat.NAME).last()
        // The own card carries share type 11, a mini-program path built from id 1001 and the
        // user's shareId, and the user's share url with the aim user and platform appended.
        assertEquals(11, card.shareType)
        assertEquals("pages/mine/others?id=1001&shareId=${me.shareId}&type=share", card.wxPath)
        assertEquals(me.shareUrl + "&aimUserId=${me.shareId}&platform=2", card.url)

        // The sheet for user 1004 with shareId s1004 and a count of 7; the 7 shows up in the
        // moments title checked below.
        val other = main.sheet(ShareAndBlockFragment.newInstance("1004", "", "s1004", "阿禾爸爸", 7,
            "https://h5.app.example/src/views/userShare.html?userId=s1004"), "share_report_user")
        other.findViewById<View>(R.id.weiChat_tv).performClick()
        // wechat + 1 because the own card already added one entry to the same list.
        TestBackend.idleUntil { shared(Wechat.NAME).size > wechat + 1 }
        assertEquals("pages/mine/others?id=1004&shareId=s1004&type=share", shared(Wechat.NAME).last().wxPath)
        other.findViewById<View>(R.id.weiChat_circle_tv).performClick()
        // A plain idle is enough here: the moments entry is recorded once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("推荐 阿禾爸爸 的个人主页，Ta在SpringHalo发布了7篇经验，快来看看呀～", shared(WechatMoments.NAME).last().title)
    }

    @Test
    fun aRoutineIsSharedWithItsTitleAndNoCancelButton() {
        // Logs in without the splash and starts the routine screen from the intent showActivity
        // sends.
        TestBackend.logIn(server, "13800000001")
        RoutineDetailActivity.showActivity(app, "4001")
        val detail = Robolectric.buildActivity(RoutineDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Waits for the routine title, so the routine has loaded before the menu opens the sheet.
        TestBackend.idleUntil { detail.findViewById<TextView>(R.id.guide_holder_title_tv).text.toString() == "亲子阅读指导" }
        detail.findViewById<View>(R.id.menu_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (detail.supportFragmentManager.findFragmentByTag("tag_share_dialog") as DialogFragment).requireDialog().window!!.decorView
        // The routine's sheet hides its cancel row.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.cancel_tv).visibility)
        sheet.findViewById<View>(R.id.weibo_tv).performClick()
        val weibo = shared(SinaWeibo.NAME).last()
        assertEquals("我正在萌芽乐园进行亲子阅读打卡，快来和我一起打卡吧～打卡赢取大奖，助力和大家共同成长@萌芽乐园 猛戳查看完整打卡>>", weibo.text)
        // The shared url is built on the server's base url plus the routine id.
        assertEquals("${server.baseUrl}h5/routineShare.html?routineId=4001", weibo.url)
    }

    /**
     * Collects WebViews depth-first. A WebView is itself a ViewGroup, so it matches the first
     * branch and its children are not searched.
     */
    private fun webViews(v: View): List<WebView> = when (v) {
        is WebView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { webViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Shows that a bridge call from the page, made off the main thread, opens the web-view share
     * sheet and passes its title through to the moments share.
     */
    @Test
    fun aWebPageOpensTheShareSheetThroughTheBridge() {
        mainPage()
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            WebViewActivity.getShowActivityIntent(app, "https://h5.app.example/src/views/activity.html", "活动")).setup().get()
        // single() requires the page to hold exactly one WebView. The object registered under the
        // name android is what the page script calls.
        val bridge = shadowOf(webViews(page.window.decorView).single()).getJavascriptInterface("android") as WebAppInterface
        // the page calls on the WebView's own "JavaBridge" thread
        val thread = HandlerThread("JavaBridge").apply { start() }
        // FutureTask lets the test wait for the call and rethrows any exception the bridge throws
        // on that thread.
        val call = FutureTask {
            bridge.callNative("213", """{"url":"https://h5.app.example/src/views/activity.html?activityId=2001",
                "coverUrl":"","shareTitle":"晒晒宝宝的第一步","shareType":"3","itemId":"2001"}""")
        }
        Handler(thread.looper).post(call)
        // Waits up to 10 seconds; a timeout or an exception fails the test.
        call.get(10, TimeUnit.SECONDS)
        // quitSafely lets messages already queued on the thread finish before it stops.
        thread.quitSafely()
        // The bridge hands the sheet to the main thread, so the test waits for the fragment tag,
        // then idles so the dialog has a window.
        TestBackend.idleUntil { page.supportFragmentManager.findFragmentByTag("tag_share_web_view_dialog") != null }
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = (page.supportFragmentManager.findFragmentByTag("tag_share_web_view_dialog") as DialogFragment)
            .requireDialog().window!!.decorView
        sheet.findViewById<View>(R.id.weiChat_circle_tv).performClick()
        assertEquals("快来参与活动：晒晒宝宝的第一步", shared(WechatMoments.NAME).last().title)
    }

    @Test
    fun aDiplomaImageIsSharedOrSavedToTheGallery() {
        val main = mainPage()
        ImageShareDialog.showActivity(main, "${server.baseUrl}static/user-card.png", "t1", "4001", true)
        val dialog = Robolectric.buildActivity(ImageShareDialog::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val wechat = shared(Wechat.NAME).size
        dialog.findViewById<View>(R.id.weiChat_tv).performClick()
        // The image is loaded before it is shared, so the test waits for the entry and then checks
        // that it carries image data.
        TestBackend.idleUntil { shared(Wechat.NAME).size > wechat }
        assertNotNull(shared(Wechat.NAME).last().imageData)

        // Save closes the dialog activity at once, and the success toast follows later.
        dialog.findViewById<View>(R.id.save_to_local_tv).performClick()
        assertTrue(dialog.isFinishing)
        TestBackend.idleUntil { lastToast() == "保存图片成功" }
        // Looks in the Camera folder under the external pictures path for a non-empty jpg. If the
        // folder does not exist, listFiles returns null and the test fails.
        assertTrue(File(PathUtils.getExternalPicturesPath(), "Camera").listFiles()!!.any { it.name.endsWith(".jpg") && it.length() > 0 })
    }
}
