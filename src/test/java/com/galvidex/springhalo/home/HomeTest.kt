/*
 * Drives the main page with Robolectric against a fresh server for each test. Each test signs in,
 * goes through the splash to the feed, and checks the tabs, the bottom navigation, paging and
 * refresh, the feed cache, the follow and campaign tabs, the header pages and the not-interested
 * dialog. Every activity is made through build, which records its controller. tearDown first lets
 * pending backend answers settle, then pauses, stops and destroys each activity still alive. until
 * and frames advance the main looper in 16 ms steps, and until also lets TestBackend deliver
 * answers meanwhile. Server state is read and changed only while holding its lock.
 */
package com.galvidex.springhalo.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.DocRec
import backend.NotInterest
import backend.Rel
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.ChooseTabActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.ActivityFragment
import com.galvidex.springhalo.fragment.FeedsListFragment
import com.galvidex.springhalo.presenter.LoginPresenter
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The main page and the home feed, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class HomeTest : StandInTest() {

    /**
     * A getter rather than a stored value, so it reads server.state on every use and follows the
     * server of the current test.
     */
    private val state get() = server.state
    /**
     * The controller of the main page most recently made by open; tests that close and reopen the
     * main page end the old one through it.
     */
    private lateinit var controller: ActivityController<MainPageActivity>
    /**
     * Every controller made by build, in order of creation; tearDown walks this list.
     */
    private val built = mutableListOf<ActivityController<*>>()

    /** Builds and sets up [type] for [intent]; every one is destroyed after the test, as EventBus outlives it. */
    private fun <T : Activity> build(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { built += it }

    /**
     * Docs, follows and user tabs that one test changes on the server do not carry into the next
     * test.
     */
    override val freshServerEachTest = true

    @Before
    fun setUp() {
        // Set before any activity is built, so every launch in these tests finds the flag already
        // marked.
        Prefs.putBoolean("sp_agreement_marked", true)
    }

    @After
    fun tearDown() {
        TestBackend.settle() // while the activities still stand: the answers reach their fragments
        // isDestroyed skips activities a test has already ended through controller, so each one is
        // destroyed only once.
        built.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /** Runs the main looper, its clock moving on, until [done]; network answers come meanwhile. */
    private fun until(done: () -> Boolean) = TestBackend.idleUntil {
        // Each pass moves the clock 16 ms and then checks done; when the loop stops is up to
        // TestBackend.idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); done()
    }

    /**
     * 30 steps of 16 ms, 480 ms in all, give posted work and layout time to run; unlike until, it
     * waits on no condition.
     */
    private fun frames() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    /** The next activity the app starts of [type] (others are passed over). */
    private fun started(type: Class<out Activity>): Intent {
        // Each pass drains every start recorded so far and drops starts of other types. When
        // several starts of type come in one pass, the last one drained is the one kept.
        var found: Intent? = null
        until {
            // generateSequence stops at the first null from nextStartedActivity, which means the
            // queue is empty.
            generateSequence { shadowOf(app).nextStartedActivity }.forEach { if (it.component?.className == type.name) found = it }
            found != null
        }
        return found!!
    }

    /** Signs in as [phone] by the app's one-click login, then goes from the launcher to the main page's feed. */
    private fun startHome(phone: String = "13800000001"): MainPageActivity {
        // The login must have stored local user data before the splash is built, because the
        // splash decides where to go from that data.
        LoginPresenter().loginByOnePress("phone:$phone")
        until { UserManager.hasLocalUserData() }
        // Uses the package's launch intent, as the launcher would, instead of naming the splash
        // class.
        build(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Builds the MainPageActivity intent that the splash started; the splash's own controller
        // stays in built until tearDown.
        return open(started(MainPageActivity::class.java))
    }

    private fun open(intent: Intent): MainPageActivity {
        // Overwrites controller, so only the latest main page can be reached through it.
        controller = build(MainPageActivity::class.java, intent)
        val main = controller.get()
        // Elvis binds tighter than >, so a list or adapter that does not exist yet counts as 0
        // items and the wait goes on.
        until { main.findViewById<RecyclerView>(R.id.feed_list_rv)?.adapter?.itemCount ?: 0 > 0 }
        // The frames let the first items lay out, so later calls to item() find their holders.
        frames()
        return main
    }

    private fun MainPageActivity.feed() = findViewById<RecyclerView>(R.id.feed_list_rv)

    /**
     * A tab without a custom view or title view yields the text "null", because toString is called
     * on a null value.
     */
    private fun MainPageActivity.tabs(): List<String> = findViewById<TabLayout>(R.id.cate_tab).let { t ->
        (0 until t.tabCount).map { t.getTabAt(it)!!.customView?.findViewById<TextView>(R.id.title_tv)?.text.toString() }
    }

    /** The item view at [pos], scrolled into place. */
    private fun RecyclerView.item(pos: Int): View {
        // scrollToPosition only asks for a layout; frames runs that layout so the holder at pos is
        // attached.
        scrollToPosition(pos)
        frames()
        // The !! fails the test if pos is still not laid out, for example when it is past the end
        // of the list.
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The title of a post card, or of a campaign card. */
    private fun title(rv: RecyclerView, pos: Int) = rv.item(pos).let { (it.findViewById(R.id.title_tv) ?: it.findViewById<TextView>(R.id.activity_title_tv)).text.toString() }

    private fun post(id: String, title: String) = synchronized(state) {
        // Adds or replaces doc id authored by user 1101, with the current time in seconds
        // (milliseconds / 1000), so the next feed request can return it as newer than the loaded
        // feed.
        state.docs[id] = DocRec(id = id, userId = "1101", title = title, createTime = System.currentTimeMillis() / 1000)
    }

    private fun doubleTapHome(main: MainPageActivity) {
        // Two clicks on the already selected home item; the refresh tests rely on this to reload
        // the feed from the top.
        repeat(2) { main.findViewById<View>(R.id.navigation_exp).performClick() }
    }

    @Test
    fun c1MainPageShowsHomeAndTabsReachTheirScreens() {
        val main = startHome()
        // The default user 13800000001 has two tabs, and row 0 of the recommended feed is the post
        // whose title is checked.
        assertEquals(listOf("关注", "推荐"), main.tabs())
        assertTrue(title(main.feed(), 0).endsWith("宝宝夜醒频繁，我们这样调整作息"))
        // Each bottom item shows its own fragment, found by tag; the publish button adds a further
        // fragment tagged tag_publish.
        main.findViewById<View>(R.id.navigation_msg).performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("fragment_message")!!.isVisible)
        main.findViewById<View>(R.id.navigation_mine).performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("fragment_user_home")!!.isVisible)
        main.findViewById<View>(R.id.navigation_exp).performClick()
        assertTrue(main.supportFragmentManager.findFragmentByTag("fragment_index")!!.isVisible)
        main.findViewById<View>(R.id.publish_info_iv).performClick()
        frames()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("tag_publish"))
        // Saves a screenshot of the whole window to target/home.png.
        draw(main, "home.png")
    }

    @Test
    fun c1AGuestIsSentToLoginFromMessagesAndMine() {
        // Becomes a guest and waits until that is stored, then opens the main page directly rather
        // than through the splash.
        UserManager.switchToGuest()
        until { UserManager.hasLocalUserData() && UserManager.user.isGuest }
        val main = open(Intent(app, MainPageActivity::class.java))
        for (tab in listOf(R.id.navigation_msg, R.id.navigation_mine)) {
            // Cleared before each tap, so nextStartedActivity returns the start caused by this tap
            // alone.
            shadowOf(app).clearNextStartedActivities()
            main.findViewById<View>(tab).performClick()
            assertEquals(AppGuidanceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // After both redirects, the bottom bar is still on home and the feed is still loaded.
        assertEquals(R.id.navigation_exp, main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId)
        assertTrue(main.feed().adapter!!.itemCount > 0)
    }

    @Test
    fun c2FeedItemsOpenTheScreenOfTheirType() {
        val rv = startHome().feed()
        // Clears earlier starts, taps the card at pos and returns the intent that tap started.
        fun tap(pos: Int): Intent {
            shadowOf(app).clearNextStartedActivities()
            rv.item(pos).performClick()
            return shadowOf(app).nextStartedActivity
        }
        // In the server's default feed, row 0 is rich-text post 2501, row 7 is video post 2502 and
        // row 8 is campaign 3101; each opens its own screen with its id.
        tap(0).let {
            assertEquals(RichTextActivity::class.java.name, it.component!!.className)
            assertEquals("2501", it.getStringExtra("id"))
        }
        tap(7).let {
            assertEquals(VideoPlayerActivity::class.java.name, it.component!!.className)
            assertEquals("2502", it.getStringExtra("id"))
            assertEquals(8, it.getIntExtra("list_type", -1))
        }
        assertEquals("辅食打卡季", rv.item(8).text(R.id.activity_title_tv))
        tap(8).let {
            assertEquals(WebViewActivity::class.java.name, it.component!!.className)
            assertEquals("3101", it.getStringExtra("id"))
        }
    }

    @Test
    fun c2PagingLoadsMoreToTheEndAndRefreshPrependsNewPosts() {
        val main = startHome()
        val rv = main.feed()
        // Pages come in 20s. Two scrolls to the end load 20 + 20 = 40, then 40 + 18 = 58, so the
        // last page is short.
        assertEquals(20, rv.adapter!!.itemCount)
        for (expected in listOf(40, 58)) {
            rv.scrollBy(0, 1_000_000)
            until { rv.adapter!!.itemCount == expected }
            frames()
        }
        rv.scrollBy(0, 1_000_000)
        // A further scroll finds no more items. The end is shown only as a toast, and the count
        // stays at 58.
        until { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "没有更多数据了" }
        assertEquals(58, rv.adapter!!.itemCount)
        // A post created now is newer than everything loaded, so a refresh puts it first: 58 + 1 =
        // 59. The refresh banner reports one new item.
        post("2300", "刚刚发布：宝宝第一次翻身")
        doubleTapHome(main)
        until { rv.adapter!!.itemCount == 59 }
        assertTrue(title(rv, 0).endsWith("刚刚发布：宝宝第一次翻身"))
        assertEquals("为你更新了1条内容", main.findViewById<TextView>(R.id.refresh_toast_view).text.toString())
        // A second refresh with nothing new only changes the banner text and leaves the count at
        // 59.
        doubleTapHome(main)
        until { main.findViewById<TextView>(R.id.refresh_toast_view).text.startsWith("暂无更新") }
        assertEquals(59, rv.adapter!!.itemCount)
    }

    @Test
    fun c2TheCacheShowsTheLastFeedAndTheMarkerShowsWhereNewPostsEnd() {
        startHome()
        // The feed is cached in Prefs under "home_feed_list" plus the tab key, and after the first
        // load the cache holds the feed text.
        assertTrue(Prefs.getString("home_feed_list" + "default_tab_1", "").contains("宝宝夜醒频繁"))
        // The page is ended before the server changes, so the reopened page begins from the cache.
        controller.pause().stop().destroy()
        // Row 1 is expected to keep the old title after this server rename, so cached rows are not
        // replaced by the refreshed copy.
        synchronized(state) { state.docs.getValue("2501").title = "改过的标题" }
        post("2301", "新帖：宝宝的第一次旅行")
        val main = open(Intent(app, MainPageActivity::class.java))
        val rv = main.feed()
        // 20 cached rows plus the one new post give 21.
        until { rv.adapter!!.itemCount == 21 }
        assertTrue(title(rv, 0).endsWith("新帖：宝宝的第一次旅行"))
        // The last-read marker appears on the newest new row, and the first cached row below it
        // (row 1) has it hidden.
        assertTrue(rv.item(0).text(R.id.last_read_tv).contains("上次读到这里"))
        assertTrue(title(rv, 1).endsWith("宝宝夜醒频繁，我们这样调整作息"))
        assertEquals(View.GONE, rv.item(1).findViewById<View>(R.id.last_read_tv).visibility)
    }

    @Test
    fun c3FollowTabRecommendsUsersToFollowThenShowsTheirPosts() {
        val main = startHome()
        // Tab 0 is the follow tab for this user; with no follows yet, it lists 10 recommended
        // users.
        main.findViewById<TabLayout>(R.id.cate_tab).getTabAt(0)!!.select()
        frames()
        val rv = main.findViewById<RecyclerView>(R.id.follow_rv)
        until { rv.adapter?.itemCount == 10 }
        assertEquals("阿禾爸爸", rv.item(0).text(R.id.follow_item_user_name_tv))
        // Replaces the batch of recommendations with another batch, whose first user is then
        // followed.
        main.findViewById<View>(R.id.change_follow_recommend_tv).performClick()
        until { rv.item(0).text(R.id.follow_item_user_name_tv) == "乐乐爸" }
        rv.item(0).findViewById<View>(R.id.follow_item_follow_btn).performClick()
        // The follow is done once the server holds the relation from user 1001 to user 1110.
        until { synchronized(state) { Rel("1001", "1110") in state.follows } }
        // stepped one row at a time, row 5 gets row 0's recycled view: it shows its own user's state,
        // and the followed user, scrolled back to, still shows as followed
        assertFalse((1..5).map { rv.item(it) }.last().findViewById<View>(R.id.follow_item_follow_btn).isSelected)
        assertTrue((4 downTo 0).map { rv.item(it) }.last().findViewById<View>(R.id.follow_item_follow_btn).isSelected)
        // With a follow in place, this click switches the list to the followed users' posts: 3
        // rows, and the guest follow heading is hidden.
        main.findViewById<View>(R.id.change_follow_recommend_tv).performClick()
        until { rv.adapter?.itemCount == 3 }
        assertEquals(View.GONE, main.findViewById<View>(R.id.guest_follow_title_group).visibility)
        assertTrue(title(rv, 0).endsWith("出门遛娃必备清单"))
    }

    @Test
    fun c4CampaignsTabListsCampaignsAndOpensTheirPage() {
        // Sets the server-side tabs of user 1001 before login, so the page opens with the campaign
        // tab first.
        synchronized(state) { state.users.getValue("1001").tabs = mutableListOf("default_tab_3", "default_tab_1") }
        val main = startHome()
        assertEquals(listOf("活动", "推荐"), main.tabs())
        main.findViewById<TabLayout>(R.id.cate_tab).getTabAt(0)!!.select()
        val rv = main.findViewById<RecyclerView>(R.id.recycler_act)
        // The list has 6 items, but only rows 0 to 4 are read; row 4 also carries the review
        // button text.
        until { rv.adapter?.itemCount == 6 }
        assertEquals(listOf("辅食打卡季", "亲子阅读月", "晒晒宝宝的第一步", "辅食打卡季", "夏日遛娃"), (0..4).map { rv.item(it).text(R.id.textView19) })
        assertEquals("活动回顾", rv.item(4).text(R.id.button4))
        shadowOf(app).clearNextStartedActivities()
        rv.item(0).performClick()
        val page = started(WebViewActivity::class.java).getStringExtra("k_display_url")!!
        // The URL is passed as the assertion message, so a failure shows it.
        assertTrue(page, page.startsWith("https://h5.example/src/views/activity.html?") && "activityId=3101" in page)
    }

    @Test
    fun c5HeaderShowsTrendingPointsStageAndOpensItsPages() {
        // Stages are set before login; the header subtitle repeats them.
        synchronized(state) { state.users.getValue("1001").stages = "孕中期、0-1岁" }
        val main = startHome()
        assertEquals("大家都在搜:早教", main.findViewById<TextView>(R.id.index_search_box_tv).hint.toString())
        assertEquals("成长币 1280", main.findViewById<TextView>(R.id.user_points_tv).text.toString())
        assertTrue(main.findViewById<TextView>(R.id.tab_sub_title_tv).text.contains("推荐孕中期、0-1岁阶段精选内容"))
        assertNotNull(main.supportFragmentManager.findFragmentByTag("tag_new_stage"))
        fun tap(id: Int): Intent {
            shadowOf(app).clearNextStartedActivities()
            main.findViewById<View>(id).performClick()
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(QuestBoardActivity::class.java.name, tap(R.id.user_points_tv).component!!.className)
        // The search box and the expert icon open web pages; the search URL carries the user id.
        assertTrue(tap(R.id.index_search_box_tv).getStringExtra("k_display_url")!!.contains("searchPages.html?userId=1001"))
        assertTrue(tap(R.id.master_group_iv).getStringExtra("k_display_url")!!.contains("talentList.html"))
        // tab editing: drop 关注, back → the home shows 推荐 and 活动
        val request = tap(R.id.choose_tab_tv)
        // Built from the intent the app started, so main can later take the result of this
        // request.
        val choose = build(ChooseTabActivity::class.java, request).get()
        val chosen = choose.findViewById<RecyclerView>(R.id.tab_rr)
        until { chosen.adapter?.itemCount == 3 }
        choose.findViewById<View>(R.id.button8).performClick()
        frames()
        // After button8 is pressed, the icon on row 0 removes that tab.
        chosen.item(0).findViewById<View>(R.id.imageView23).performClick()
        choose.onBackPressed()
        // Robolectric does not pass results between separately built activities, so the result
        // that choose set is handed to main by hand.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).resultIntent)
        frames()
        assertEquals(listOf("推荐", "活动"), main.tabs())
        // each page follows its title: 推荐 the feed, 活动 the campaigns
        val pager = main.findViewById<ViewPager>(R.id.view_pager)
        // instantiateItem gives the fragment for each position, so the page classes are checked
        // against the titles in order.
        assertEquals(listOf(FeedsListFragment::class.java, ActivityFragment::class.java), (0..1).map { pager.adapter!!.instantiateItem(pager, it).javaClass })
        main.findViewById<TabLayout>(R.id.cate_tab).getTabAt(1)!!.select()
        until { main.findViewById<RecyclerView>(R.id.recycler_act)?.adapter?.itemCount == 6 }
        // The new order is also saved on the server, after the campaign page has loaded.
        until { synchronized(state) { state.users.getValue("1001").tabs == listOf("default_tab_1", "default_tab_3") } }
    }

    @Test
    fun c6NotInterestedRemovesTheCardAndHidesTheAuthor() {
        val main = startHome()
        val rv = main.feed()
        // A long press opens the dialog tagged dont_like, and button11 in it drops the card: 20
        // becomes 19, and the next post moves up to row 1.
        rv.item(1).performLongClick()
        frames()
        val report = main.supportFragmentManager.findFragmentByTag("dont_like") as DialogFragment
        report.dialog!!.findViewById<View>(R.id.button11).performClick()
        frames()
        assertEquals(19, rv.adapter!!.itemCount)
        assertTrue(title(rv, 1).endsWith("睡前绘本推荐：十本翻烂的书"))
        // The server records the refusal with the user, the post and the number 2.
        until { synchronized(state) { NotInterest("1001", "2504", 2) in state.notInterested } }
        // a fresh load leaves out the author's other posts as well (2528 was picked for 推荐)
        controller.pause().stop().destroy()
        // Removing the cache makes the reopened page load all 20 rows from the server.
        Prefs.remove("home_feed_list" + "default_tab_1")
        val again = open(Intent(app, MainPageActivity::class.java)).feed()
        assertTrue((0 until 20).none { title(again, it).endsWith("宝宝学爬的那些天") })
    }

    private fun draw(activity: Activity, name: String) {
        // Draws the decor view at its current size into an ARGB_8888 bitmap; real pixels depend on
        // the class's NATIVE graphics mode. A window with zero width or height makes createBitmap
        // throw.
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Writes a PNG at quality 100 to target/<name>, relative to the working directory.
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
