package com.galvidex.springhalo.routine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.CheckInRec
import backend.CommentRec
import backend.Rel
import backend.RoutineRec
import com.aliyun.svideo.base.ShortVideoOutput
import com.blankj.utilcode.util.PathUtils
import com.galvidex.springhalo.ChooseMainPhotoActivity
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserRoutineActivity
import com.galvidex.springhalo.VideoTitleActivity
import com.galvidex.springhalo.VideoListType
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.calendar.IndexMonthView
import com.galvidex.springhalo.data.Cover
import com.galvidex.springhalo.data.Splash
import com.galvidex.springhalo.data.SplashData
import com.galvidex.springhalo.dialog.ImageShareDialog
import com.galvidex.springhalo.fragment.PublishInfoFragment
import com.galvidex.springhalo.fragment.UserRoutineFragment
import com.galvidex.springhalo.fragment.share.ShareRoutineFragment
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.MonthView
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/** Routines from their entrances, my results with the calendar and medals, and checking in from the calendar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class RoutineTest : StandInTest() {

    /**
     * Filled once per class, before any test runs, while server.state still holds only its seed.
     */
    companion object {
        lateinit var seeded: List<CheckInRec>
        lateinit var reading: RoutineRec

        @BeforeClass
        @JvmStatic
        fun keepSeed() {
            // toList copies, so later changes to checkIns leave the snapshot as it was.
            seeded = server.state.checkIns.toList()
            // copy() keeps a separate record, so a test that mutates the map's instance, as the
            // calendar test does with startTime, leaves the snapshot untouched.
            reading = server.state.routines.getValue("4001").copy()
        }
    }

    /**
     * Taken when each test instance is built; calendar marks are compared against it.
     */
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        Prefs.putBoolean("sp_agreement_marked", true)
        // 小满妈妈 (1001): one check-in in routine 4001, on 2025-03-05
        TestBackend.logIn(server, "13800000001")
        // Under the server's lock, retainAll drops any check-in not in the snapshot, and routine
        // 4001 is replaced with a fresh copy each time so the snapshot itself never enters the
        // map.
        synchronized(server.state) {
            server.state.checkIns.retainAll(seeded)
            server.state.routines["4001"] = reading.copy()
        }
    }

    /** Starts the app with [intent], opens the activities it starts, and gives the one of type [T]. */
    private inline fun <reified T : Activity> launch(intent: Intent): T {
        // The splash activity decides where the intent leads; single() fails the test unless
        // exactly one started activity has type T.
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return opened().filterIsInstance<T>().single()
    }

    /** Runs the main looper, its clock moving on (layout frames, timers), until [done] holds. */
    private fun until(done: () -> Boolean) =
        TestBackend.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** Waits for the app to start activities and opens them (intents for other packages are skipped). */
    private fun opened(): List<Activity> {
        // Each pass drains the whole queue, since generateSequence stops at the first null, and
        // keeps only intents with a component; the others are dropped. Passes repeat until one
        // finds at least one intent.
        var intents = emptyList<Intent>()
        until {
            intents = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.component != null }.toList()
            intents.isNotEmpty()
        }
        // Each target class is loaded by name and built through its lifecycle with its intent, in
        // the order the app started them.
        @Suppress("UNCHECKED_CAST")
        return intents.map { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }
    }

    /**
     * Expects the last action to have started exactly one screen.
     */
    private fun next(): Activity = opened().single()

    /**
     * Texts of every shown TextView under v, depth first in child order; hidden subtrees
     * contribute nothing, so the list matches what is on screen.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Null when no fragment has the tag; a fragment of another kind makes the cast throw.
     */
    private fun dialog(a: Activity, tag: String) =
        (a as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun checkIn(day: LocalDate, userId: String = "1001") = synchronized(server.state) {
        // Stamped at noon local time and turned into epoch seconds in the system zone, so the
        // record falls on day in that zone.
        server.state.addCheckIn(CheckInRec(routineId = "4001", userId = userId, title = "《晚安，月亮》",
            createTime = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()))
    }

    /** My results of routine 4001, opened from its detail page (deep link type 4) by the "my check-ins" button. */
    private fun openMyResults(): UserRoutineActivity {
        val detail = launch<RoutineDetailActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("springhalo://open?type=4&id=4001")))
        until { detail.findViewById<View>(R.id.my_result_btn).isShown }
        detail.findViewById<View>(R.id.my_result_btn).performClick()
        val results = next() as UserRoutineActivity
        // Waits until the results page has its calendar and more than two rows in data_rv before
        // any test reads it.
        until { calendar(results) != null && results.findViewById<RecyclerView>(R.id.data_rv).childCount > 2 }
        return results
    }

    private fun calendar(a: Activity): CalendarView? = a.findViewById(R.id.calendarView)

    /** The month view's days as drawn: the days of the shown month with their marks. */
    @Suppress("UNCHECKED_CAST")
    private fun shownDays(a: Activity): List<Calendar> {
        // The month view is taken to be the calendar's second child.
        val monthView = calendar(a)!!.getChildAt(1) as MonthView
        // The days the month view draws are held in a field of the library's MonthView; the first
        // declared field whose name starts with "items" is made accessible and read.
        val items = MonthView::class.java.declaredFields.first { it.name.startsWith("items") }
            .apply { isAccessible = true }.get(monthView) as List<Calendar>
        // Keeps only days of the shown month, dropping the leading and trailing days of its
        // neighbours.
        return items.filter { it.isCurrentMonth }
    }

    /**
     * Each shown date mapped to its scheme text, null where the day has no mark.
     */
    private fun marks(a: Activity) = shownDays(a).associate { LocalDate.of(it.year, it.month, it.day) to it.scheme }

    private fun tapDay(a: Activity, day: LocalDate) {
        // The same month view as in shownDays, drawn once to an offscreen bitmap of its own size.
        val monthView = calendar(a)!!.getChildAt(1) as MonthView
        // the month view learns its cell size when it is drawn
        monthView.draw(Canvas(Bitmap.createBitmap(monthView.width, monthView.height, Bitmap.Config.ARGB_8888)))
        // Index in a six-row grid that starts on Sunday: DayOfWeek runs from Monday 1 to Sunday 7,
        // so % 7 puts Sunday at 0. A month starting on Wednesday (3) gives day 10 the index 3 + 9
        // = 12, which is column 5, row 1.
        val index = day.withDayOfMonth(1).dayOfWeek.value % 7 + day.dayOfMonth - 1
        val time = SystemClock.uptimeMillis()
        // A lone ACTION_UP at the cell's centre; for index 12 that is x = 5.5 × width / 7 and y =
        // 1.5 × height / 6.
        monthView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP,
            (index % 7 + 0.5f) * monthView.width / 7, (index / 7 + 0.5f) * monthView.height / 6, 0))
        // A single pass of until, letting 50 ms run so the tap's effects are processed.
        until { true }
    }

    @Test
    fun aHomeEntranceOpensTheRoutineWithItsPostsRulesGuidesRankingAndShare() {
        // the best post commented on
        synchronized(server.state) { server.state.addComment(CommentRec(docId = "4302", userId = "1004", text = "禾禾自己翻书了")) }
        // Starts from the launcher intent; launch expects the main page to be the only screen
        // started.
        val home = launch<MainPageActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val entrances = home.findViewById<RecyclerView>(R.id.log_entrance_rv)
        until { entrances.childCount > 0 }
        // The entrance row's only shown texts are the routine's name and its participant count.
        assertEquals(listOf("亲子阅读", "2参与"), texts(entrances))
        entrances.getChildAt(0).performClick()

        val detail = next() as RoutineDetailActivity
        until { detail.text(R.id.join_routine_count_tv) == "2人已打卡" }
        assertEquals("亲子阅读打卡", detail.text(R.id.app_bar_title_tv))
        assertNull(detail.supportActionBar) // its own title bar, no theme bar over it
        assertEquals("打卡要求：拍一段不少于1分钟的共读视频", detail.text(R.id.routine_require_tv))
        assertEquals("小满妈妈", detail.text(R.id.host_name_tv))
        assertEquals("全部 (2)", detail.text(R.id.all_videos_tv))
        // Post list fragments keyed by fragType, which is matched against VideoListType values
        // below.
        val lists = detail.supportFragmentManager.fragments.filterIsInstance<UserRoutineFragment>().associateBy { it.fragType }
        // Keeps only texts with the day prefix, which are the post titles with their day numbers.
        fun posts(type: VideoListType) = texts(lists.getValue(type.value).requireView()).filter { it.startsWith("第") }
        until { posts(VideoListType.ROUTINE_LATEST).size == 4 }
        assertEquals(listOf("第3天 《大卫，不可以》", "第1天 《小熊很忙》", "第2天 《猜猜我有多爱你》", "第1天 《好饿的毛毛虫》"),
            posts(VideoListType.ROUTINE_LATEST))
        // Moving the pager to its second page loads the best list.
        detail.findViewById<ViewPager>(R.id.htab_viewpager).currentItem = 1
        until { posts(VideoListType.ROUTINE_BEST).isNotEmpty() }
        assertEquals(listOf("第2天 《猜猜我有多爱你》"), posts(VideoListType.ROUTINE_BEST))
        val best = lists.getValue(VideoListType.ROUTINE_BEST.value).requireView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        best.findViewById<View>(R.id.like_comment_tv).performClick()
        // The comment count of 1 comes from the comment seeded at the start; the like count turns
        // 1 and the button selected as soon as it is tapped.
        assertEquals(listOf("1", "1"), listOf(R.id.comment_tv, R.id.like_comment_tv).map { best.findViewById<TextView>(it).text.toString() })
        assertTrue(best.findViewById<View>(R.id.like_comment_tv).isSelected && "禾禾自己翻书了" in texts(best).joinToString())
        // the seeded check-in is a video post: its picture opens it in the routine's best list, the like kept
        until { synchronized(server.state) { Rel("1001", "4302") in server.state.likes } }
        best.findViewById<View>(R.id.post_image_iv).performClick()
        val player = next() as VideoPlayerActivity
        // The player's first page, null until the list has bound it.
        val page = { player.findViewById<RecyclerView>(R.id.video_rv).findViewHolderForAdapterPosition(0)?.itemView }
        until { page() != null }
        assertEquals("《猜猜我有多爱你》", page()!!.findViewById<TextView>(R.id.textView).text.toString())
        assertTrue(page()!!.findViewById<View>(R.id.praised_number_tv).isSelected)

        // The rules open in a dialog tagged "routine".
        detail.findViewById<View>(R.id.detail_tv).performClick()
        until { dialog(detail, "routine")?.view != null }
        assertTrue(texts(dialog(detail, "routine")!!.requireView()).contains("打卡1天、3天、7天分别获得对应勋章。"))

        // Both links start web screens; the test checks the routine id extra and the tab titles.
        detail.findViewById<View>(R.id.all_videos_tv).performClick()
        val guides = next() as WebViewActivity
        assertEquals("4001", guides.intent.getStringExtra("routine_id"))
        assertEquals(listOf("教学", "点评"), texts(guides.findViewById(R.id.tab_layout)))
        detail.findViewById<View>(R.id.routine_users_holder_rl).performClick()
        val ranking = next() as WebViewActivity
        assertEquals(listOf("期榜", "总榜"), texts(ranking.findViewById(R.id.tab_layout)))

        // The menu icon is expected to add a ShareRoutineFragment under tag_share_dialog.
        detail.findViewById<View>(R.id.menu_iv).performClick()
        until { dialog(detail, "tag_share_dialog")?.view != null }
        assertTrue(dialog(detail, "tag_share_dialog") is ShareRoutineFragment)
    }

    @Test
    fun theDeepLinkTheSplashAdAndTheWebBridgeOpenRoutines() {
        val linked = launch<RoutineDetailActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("springhalo://open?type=4&id=4001")))
        // Waits for the routine reached through the deep link to show its title.
        until { linked.text(R.id.app_bar_title_tv) == "亲子阅读打卡" }

        // an ad cached by an earlier start, of type 7 (routine)
        val ad = SplashData(Splash(Cover("data:image/png;base64,"), id = 1, type = 7, relateId = "4001"))
        // Stored as JSON under splash_data before the splash screen is built, so this start reads
        // it.
        Prefs.putString("splash_data", Gson().toJson(ad))
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Tapping the ad image is expected to open routine 4001's detail page.
        splash.findViewById<View>(R.id.splash_image_iv).performClick()
        assertEquals("4001", opened().filterIsInstance<RoutineDetailActivity>().single().intent.getStringExtra("routine_id"))

        // The bridge is called directly with the linked detail page; each call passes a command
        // number and its JSON arguments.
        val bridge = WebAppInterface(linked)
        bridge.callNative("210", """{"id":"9999"}""")
        // An id with no routine on the server still opens the detail page, which is expected to
        // show its empty cover.
        val missing = next() as RoutineDetailActivity
        until { missing.findViewById<View>(R.id.empty_cover_v).isShown }
        bridge.callNative("211", """{"id":"4001"}""")
        // With routine 4001, 211 is expected to open my results and 212 the guide web page with
        // k_is_routine_guide set.
        assertTrue(next() is UserRoutineActivity)
        bridge.callNative("212", """{"id":"4001","phaseId":"1"}""")
        assertTrue((next() as WebViewActivity).intent.getBooleanExtra("k_is_routine_guide", false))
    }

    @Test
    fun myResultsShowTheDayCountMyPostsAndMedalsWhoseImageSaves() {
        // A second check-in by the logged-in user, on the day after the seeded one.
        checkIn(LocalDate.of(2025, 3, 6))
        val results = openMyResults()
        // The count of 2 in the title matches the two check-in days.
        assertEquals("打卡记录（2）", results.text(R.id.app_bar_title_tv))
        // The calendar's month view is the app's own IndexMonthView.
        assertTrue(calendar(results)!!.getChildAt(1) is IndexMonthView)
        assertEquals(listOf("第2天 《晚安，月亮》", "第1天 《小熊很忙》"),
            texts(results.findViewById(R.id.data_rv)).filter { it.startsWith("第") })
        val medals = results.findViewById<RecyclerView>(R.id.medal_rv)
        // medals at 1, 3 and 7 days: the first earned, the others covered
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE),
            (0 until 3).map { medals.getChildAt(it).findViewById<View>(R.id.cover_text_tv).visibility })

        medals.getChildAt(0).performClick()
        val share = next() as ImageShareDialog
        // The camera folder under the external pictures path is emptied first, so the wait below
        // passes only once the save writes a new file.
        val gallery = File(PathUtils.getExternalPicturesPath(), "Camera")
        gallery.deleteRecursively()
        share.findViewById<View>(R.id.save_to_local_tv).performClick()
        until { gallery.listFiles()?.isNotEmpty() == true }
        // The share screen is expected to finish itself once it has saved.
        assertTrue(share.isFinishing)
    }

    @Test
    fun tappingTodayOpensTheCheckInMenuAndTheCheckInThenShowsOnTheCalendar() {
        val results = openMyResults()
        // Today has no check-in yet, so it carries the waiting mark.
        assertEquals("待打卡", marks(results)[today])
        tapDay(results, today)
        // Tapping today adds the publish menu under tag_publish; its picture option is hidden.
        val menu = dialog(results, "tag_publish") as PublishInfoFragment
        assertEquals(View.GONE, menu.requireView().findViewById<View>(R.id.choose_pic_ib).visibility)

        // a video recorded (the recorder stand-in hands over a run's file), titled and posted
        ShortVideoOutput.videoPath = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(512)) }.path
        // The thumbnail is a real 8 by 8 PNG, written before the recorder is opened.
        ShortVideoOutput.thumbnailPath = File(app.cacheDir, "frame.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.path
        // Storage permissions are granted before the video flow starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        menu.requireView().findViewById<View>(R.id.take_video_ib).performClick()
        val title = next() as VideoTitleActivity
        val surface = title.findViewById<SurfaceView>(R.id.surfaceView)
        // A Robolectric surface is never created by itself, so the holder's surfaceCreated
        // callbacks are called by hand.
        shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
        title.findViewById<EditText>(R.id.article_title_et).setText("《晚安，月亮》")
        title.findViewById<View>(R.id.next_btn).performClick()
        (next() as ChooseMainPhotoActivity).findViewById<View>(R.id.publish_btn).performClick()
        // After publishing, the title count rises from 1 to 2 and today's mark switches to checked
        // in.
        until { results.text(R.id.app_bar_title_tv) == "打卡记录（2）" && marks(results)[today] == "已打卡" }
        tapDay(results, today)
        // A day already checked in opens no menu.
        assertNull(dialog(results, "tag_publish"))
    }

    @Test
    fun theCalendarMarksDaysAndScrollsWithinTheRoutineWindowOrItsCheckIns() {
        val thisMonth = YearMonth.now()
        val lastMonth = thisMonth.minusMonths(1)
        // Two check-ins on the same day count once, and the one on day 3 belongs to user 1004, so
        // only days 2 and 5 are this user's.
        checkIn(lastMonth.atDay(2))
        checkIn(lastMonth.atDay(5))
        checkIn(lastMonth.atDay(5))
        checkIn(lastMonth.atDay(3), userId = "1004")
        // the routine opens this month: the month before is shown only for its check-ins
        synchronized(server.state) { server.state.routines.getValue("4001").startTime = thisMonth.atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() }
        val results = openMyResults()
        // days, not check-ins, count: 2025-03-05 and two days of last month
        assertEquals("打卡记录（3）", results.text(R.id.app_bar_title_tv))
        // this month: today and the days after it are still to check in, the days before it not
        assertEquals(shownDays(results).associate { LocalDate.of(it.year, it.month, it.day) to if (it.day >= today.dayOfMonth) "待打卡" else null },
            marks(results))
        // Shown although the routine starts this month, because this user has check-ins last
        // month.
        val previous = results.findViewById<View>(R.id.date_previous_iv)
        assertTrue(previous.isShown)
        previous.performClick()
        // Waits both for the month to change and for its marks to load.
        until { shownDays(results).first().month == lastMonth.monthValue && marks(results).values.any { it != null } }
        assertEquals(mapOf(lastMonth.atDay(2) to "已打卡", lastMonth.atDay(5) to "已打卡"), marks(results).filterValues { it != null })
        // One month back the previous arrow hides and the next arrow shows.
        assertFalse(previous.isShown)
        assertTrue(results.findViewById<View>(R.id.date_next_iv).isShown)
    }
}
