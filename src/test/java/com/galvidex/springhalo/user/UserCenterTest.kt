/*
 * Walks the user center screens under Robolectric and checks their texts against server.state and
 * the activities they open. mainPage logs user 1001 in, marks consent and runs the splash. started
 * pops intents until one of the wanted class appears and builds it from that intent. shows polls
 * until every wanted fragment is in a visible TextView, advancing the looper and drawing a frame
 * each round so lists lay out and scroll in. Tests change server.state under its lock before a
 * screen loads and read it under the lock afterwards.
 */
package com.galvidex.springhalo.user

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import backend.Rel
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.SettingsActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserFragment
import com.galvidex.springhalo.UserIndexActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.UserSubInfoTabActivity
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.Draft
import com.galvidex.springhalo.eventlistener.ReLoad
import com.galvidex.springhalo.fragment.share.ShareFragment
import com.galvidex.springhalo.utils.ContentHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The user center, my lists, my homepage and other users' profiles against the stand-in server. On a
 * tall phone screen, so the first cards of a list show below a profile's header.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class UserCenterTest : StandInTest() {

    /** Logs 1001 in through the app's SMS login, agrees as the consent dialog does, starts the app to its main page. */
    private fun mainPage(): MainPageActivity {
        // The login and the consent flag are both set before the splash, so it neither shows the
        // dialog nor goes to the guide.
        TestBackend.logIn(server, "13800000001")
        Prefs.putBoolean("sp_agreement_marked", true)
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        return started(MainPageActivity::class.java)
    }

    /** The mine tab of the main page: UserCenterFragment. */
    private fun mine(): MainPageActivity = mainPage().apply {
        // Selecting the item switches to the mine tab on the returned activity.
        findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId = R.id.navigation_mine
    }

    /** The next activity of [type] the app started, created as the host would. */
    private fun <T : Activity> started(type: Class<T>): T {
        var intent: Intent? = null
        // Polls until an intent of type is started. Intents of other classes popped before the
        // match are discarded.
        TestBackend.idleUntil {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The view itself first, then its descendants depth-first; a view that is not a group yields
     * only itself.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Keeps only TextViews that are shown and have some part on screen, so text that is scrolled
     * away or clipped does not count.
     */
    private fun texts(v: View): List<String> =
        views(v).filterIsInstance<TextView>().filter { it.isShown && it.getGlobalVisibleRect(Rect()) }.map { it.text.toString() }

    /** Waits until each of [wanted] is part of a text on screen; the clock runs and frames draw, so pages scroll in. */
    private fun Activity.shows(vararg wanted: String) {
        // A wall-clock limit of 10 seconds, because the loop also waits on threads that answer in
        // real time.
        val end = System.currentTimeMillis() + 10_000
        // Each wanted string must be contained in some visible text; one text may match several of
        // them.
        while (!texts(window.decorView).let { all -> wanted.all { w -> all.any { it.contains(w) } } }) {
            if (System.currentTimeMillis() > end) throw AssertionError("${wanted.toList()} not all on screen: ${texts(window.decorView)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Runs a draw pass over the whole tree; the 1×1 bitmap only gives the canvas a target.
            window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
            // The short sleep gives threads off the main thread time to answer.
            Thread.sleep(10)
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The latest toast's text (the app's ToastUtils gives it a view of its own). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.let {
        it.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Another user's profile, opened from the fans web page by the bridge's gotoUserProfile, as the page does. */
    private fun profileFromTheWebPage(id: String): UserProfileActivity {
        // The fan count opens the fans web page. Its first WebView inside content_ll carries the
        // bridge, which is called here on the test thread.
        mine().findViewById<View>(R.id.fan_number_tv).performClick()
        val web = started(WebViewActivity::class.java)
        val webView = views(web.findViewById(R.id.content_ll)).filterIsInstance<WebView>().first()
        (shadowOf(webView).getJavascriptInterface("android") as WebAppInterface).gotoUserProfile(id)
        return started(UserProfileActivity::class.java)
    }

    @Test
    fun userCenterShowsTheFreshCountsAndOpensItsRows() {
        // Rel(follower, followed): user 1003 now follows 1001, which makes the fan count read 2.
        synchronized(server.state) { server.state.follows += Rel("1003", "1001") }
        val main = mine()
        main.shows("小满妈妈", "星球ID：10001001")
        // The fan count is awaited because the fresh value comes from the server after the screen
        // first shows.
        TestBackend.idleUntil { main.text(R.id.fan_number_tv) == "2" }
        assertEquals("2条", main.findViewById<View>(R.id.user_liked_itw).findViewById<TextView>(R.id.item_sub_tv).text)
        assertEquals("1", main.text(R.id.recommend_number_tv))
        main.findViewById<View>(R.id.user_share_id_tv).performClick()
        // Clicking the ID row copies the share id to the clipboard.
        assertEquals("10001001", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        main.findViewById<View>(R.id.user_quest_cl).performClick()
        started(QuestBoardActivity::class.java)
        main.findViewById<View>(R.id.user_community_rules_tv).performClick()
        started(WebViewActivity::class.java).shows("社区规范")
        main.findViewById<View>(R.id.user_config_tv).performClick()
        val settings = started(SettingsActivity::class.java)
        // The settings title must not be white.
        assertNotEquals(Color.WHITE, views(settings.window.decorView).filterIsInstance<TextView>().single { it.text == "设置" }.currentTextColor)
    }

    @Test
    fun myExperiencesListMyPostsByTypeWithTheDraftFirst() {
        // readNum 321 is set on doc 2203 so the number can be found on its card.
        synchronized(server.state) { server.state.docs.getValue("2203").readNum = 321 }
        val main = mine()
        ContentHelper.saveDraft(Draft("draft-1", type = 1, isValid = true)) // once signed in, as the app saves one
        main.findViewById<View>(R.id.user_exp_itw).performClick()
        val exp = started(UserSubInfoTabActivity::class.java)
        // The tab counts, the draft row and the edited read count must all be on screen.
        exp.shows("我的经验", "视频·1", "图文·1", "草稿未发布", "十分钟做好南瓜泥", "321")
        // my video opens the player on my videos
        val card = views(exp.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.contains("十分钟做好南瓜泥") }
        // Walks up from the title to the view whose parent is the RecyclerView, which is the whole
        // list item, and clicks it.
        generateSequence(card as View) { it.parent as? View }.first { it.parent is RecyclerView }.performClick()
        val player = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == VideoPlayerActivity::class.java.name }
        // The player is opened on the list type of my experiences.
        assertEquals(VideoListType.INDEX_EXPERIENCE.value, player.getIntExtra("list_type", -1))
    }

    @Test
    fun myCheckInsAreGroupedByRoutineAndOpenInMyCheckInsPlayerList() {
        mine().findViewById<View>(R.id.user_routine_itw).performClick()
        val routines = started(UserSubInfoTabActivity::class.java)
        routines.shows("打卡成长", "亲子阅读·1", "第1天 《小熊很忙》")
        // The first content_tv found is the check-in entry; the player opens on my routine results
        // for routine 4001.
        routines.findViewById<View>(R.id.content_tv).performClick()
        val player = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == VideoPlayerActivity::class.java.name }
        assertEquals(VideoListType.ROUTINE_RESULT.value, player.getIntExtra("list_type", -1))
        assertEquals("4001", player.getStringExtra("routine_id"))
    }

    @Test
    fun myHomepageShowsMyPostsAndSharesMyCard() {
        mine().findViewById<View>(R.id.user_index_entrance_tv).performClick()
        val index = started(UserIndexActivity::class.java)
        index.shows("小满妈妈", "经验·2", "赞过·2", "十分钟做好南瓜泥", "七个月宝宝的第一口辅食")
        index.findViewById<View>(R.id.menu_iv).performClick()
        // The menu opens the plain ShareFragment under tag_share_dialog.
        TestBackend.idleUntil { index.supportFragmentManager.findFragmentByTag("tag_share_dialog") is ShareFragment }
    }

    @Test
    fun anAuthorsAvatarOpensTheirProfile() {
        mine().findViewById<View>(R.id.user_liked_itw).performClick()
        val liked = started(UserSubInfoTabActivity::class.java)
        liked.shows("我赞过的", "经验·1", "打卡·1", "爸爸带娃的三个心得")
        // The first circularImageView found is the author's avatar on the liked card.
        liked.findViewById<View>(R.id.circularImageView).performClick()
        started(UserProfileActivity::class.java).shows("阿禾爸爸", "星球ID 10001004", "经验·2", "赞过·1", "爸爸带娃的三个心得")
    }

    @Test
    fun anEmptyListShowsItsCover() {
        // User 1003 has no posts, so the list shows a count of 0 and its empty cover.
        profileFromTheWebPage("1003").shows("经验·0", "这个人很神秘，什么都没留下")
    }

    @Test
    fun theFollowButtonTogglesTheFollowOnTheServer() {
        val profile = profileFromTheWebPage("1004")
        profile.shows("阿禾爸爸")
        val follow = profile.findViewById<ToggleButton>(R.id.change_info_btn)
        assertFalse(follow.isChecked)
        // The first click follows and the second unfollows. Each round checks the server, then the
        // count on the page, then the button state.
        for (following in listOf(true, false)) {
            follow.performClick()
            TestBackend.idleUntil { synchronized(server.state) { Rel("1001", "1004") in server.state.follows } == following }
            // the page reloads the user 500 ms after a toggle
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // fun_me_tv reads 1 while following and 0 after unfollowing.
            TestBackend.idleUntil { profile.text(R.id.fun_me_tv) == if (following) "1" else "0" }
            assertEquals(following, follow.isChecked)
        }
    }

    @Test
    fun blockingAUserIsRecordedAndEndsTheirFollowAndTheirPostsInMyHomeFeed() {
        // 1105 follows 1001 first, so the block can be seen to remove that follow.
        synchronized(server.state) { server.state.follows += Rel("1105", "1001") }
        val profile = profileFromTheWebPage("1105")
        profile.shows("棉花糖妈妈")
        profile.findViewById<View>(R.id.share_btn).performClick()
        TestBackend.idleUntil { profile.supportFragmentManager.findFragmentByTag("share_report_user")?.view != null }
        // The report row of the share-and-block sheet does the block.
        profile.supportFragmentManager.findFragmentByTag("share_report_user")!!.requireView().findViewById<View>(R.id.report_tv).performClick()
        TestBackend.idleUntil { toast() == "已拉黑" }
        synchronized(server.state) {
            // The block is recorded as 1001 blocking 1105, and 1105's follow of 1001 is gone.
            assertTrue(Rel("1001", "1105") in server.state.blocks)
            assertFalse(Rel("1105", "1001") in server.state.follows)
        }
        // a fresh home feed (not the cached one) starts at the next pick, 1105's 宝宝夜醒频繁 left out
        Prefs.remove("home_feed_list" + "default_tab_1")
        val feed = Robolectric.buildActivity(MainPageActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.feed_list_rv)
        // Polls with the clock moving until the first feed item is bound; its title must end with
        // the expected post.
        TestBackend.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); feed.findViewHolderForAdapterPosition(0) != null }
        assertTrue(feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title_tv).text.endsWith("八个月宝宝的手指食物清单"))
    }

    @Test
    fun userFragmentTabsShowMyBookmarksAndCampaigns() {
        val main = mainPage()
        // commitNow adds the fragment at once. The posted ReLoad makes it load its data.
        main.supportFragmentManager.beginTransaction().add(R.id.main_container, UserFragment.newInstance(), "user").commitNow()
        EventBus.getDefault().post(ReLoad())
        main.shows("经验·2", "赞过·2", "收藏·1", "活动·1")
        val tabs = main.findViewById<TabLayout>(R.id.htab_tabs)
        // Tab 2 shows my bookmarks and tab 3 my campaigns.
        tabs.getTabAt(2)!!.select()
        main.shows("爸爸带娃的三个心得")
        tabs.getTabAt(3)!!.select()
        main.shows("辅食打卡季")
    }
}
