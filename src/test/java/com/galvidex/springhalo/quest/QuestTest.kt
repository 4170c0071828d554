package com.galvidex.springhalo.quest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.PointRec
import backend.today
import com.aliyun.player.PlaybackClock
import com.cpiz.android.bubbleview.BubbleTextView
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.QuestBoardActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserCenterFragment
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.customview.AppSwitchButton
import com.galvidex.springhalo.customview.FloatingWidget
import com.galvidex.springhalo.data.User
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.data.UserSignInResult
import com.galvidex.springhalo.dialog.QuestAlertDialog
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.post.PostScreen
import com.galvidex.springhalo.presenter.SignInStatusPresenter
import com.galvidex.springhalo.data.SignInStatus
import com.galvidex.springhalo.view.SignInStatusView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pixplicity.easyprefs.library.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The quest board, points for reading, the points dialogs and the guide bubbles, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class QuestTest : StandInTest() {

    /**
     * Built on first use; tearDown closes it after every test.
     */
    private val posts by lazy { PostScreen(server) }

    @Before
    fun setUp() {
        // Written to preferences before any screen is built, so every screen a test opens reads it
        // as already true.
        Prefs.putBoolean("sp_agreement_marked", true)
    }

    @After
    fun tearDown() = posts.close()

    /**
     * Advances the main looper's fake clock by ms, running every task and timer that falls due;
     * most steps below wait the default 600 ms after a click.
     */
    private fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the clock run a second at a time until [done]: the reading countdown ticks on it. */
    private fun runClockUntil(done: () -> Boolean) = TestBackend.idleUntil { settle(1000); done() }

    /** A newly registered user whose profile is complete, so the app starts on the main page. */
    private fun newUser(phone: String): User = TestBackend.logIn(server, phone).also { me ->
        synchronized(server.state) { server.state.users.getValue(me.id).apply { nickName = "小禾妈妈"; role = 1; dueDate = 1798761600 } }
    }

    /** Starts the app from the launcher and opens the screens it starts until [type] is on top. */
    private fun <T : Activity> startUntil(type: Class<T>): T {
        // Launches the splash screen with the same intent the launcher would send, so the normal
        // start-up path decides which screen comes next.
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Each pass lets 100 ms of clock run and only peeks at the queue, so the matching intent
        // is still there when nextStartedActivity takes it below.
        TestBackend.idleUntil {
            settle(100)
            shadowOf(app).peekNextStartedActivity()?.component?.className == type.name
        }
        // Builds the queued screen through create, start and resume with the intent the app sent,
        // so its extras reach it.
        return Robolectric.buildActivity(type, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The next started screen of [type] (skipping others), opened. */
    private fun <T : Activity> next(type: Class<T>): T {
        // Takes intents off the queue in order and drops each one whose target class is not the
        // requested type; the first match is built and returned.
        var intent = shadowOf(app).nextStartedActivity
        while (intent.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The web address the app put in the k_display_url extra of its next started screen; the tests
     * compare only its ending page name, and the !! fails the test when the extra is absent.
     */
    private fun nextUrl(): String = shadowOf(app).nextStartedActivity.getStringExtra("k_display_url")!!

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Callers read the dialog's labels only once it is on screen.
     */
    private fun questDialog(a: FragmentActivity): View {
        // Waits until the fragment tagged tag_quest_dialog is a DialogFragment whose dialog is
        // showing, then returns its content view.
        TestBackend.idleUntil { (a.supportFragmentManager.findFragmentByTag("tag_quest_dialog") as? DialogFragment)?.dialog?.isShowing == true }
        return (a.supportFragmentManager.findFragmentByTag("tag_quest_dialog") as DialogFragment).requireView()
    }

    /**
     * Searches only the rows the RecyclerView has laid out as children, matching on title text;
     * first() throws, failing the test, when no row has that title.
     */
    private fun questRow(board: Activity, name: String): View = board.findViewById<RecyclerView>(R.id.quest_rv).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.text(R.id.quest_title_tv) == name }
    }

    /**
     * Amounts of one user's point records for one reason, in the order they were added, read under
     * the same lock the server state is guarded by.
     */
    private fun ledger(userId: String, reason: String) = synchronized(server.state) {
        server.state.points.filter { it.userId == userId && it.reason == reason }.map { it.amount }
    }

    /**
     * Opens the quest board directly, without the start-up path, for tests that only need the
     * board.
     */
    private fun openBoard(): QuestBoardActivity =
        Robolectric.buildActivity(QuestBoardActivity::class.java, Intent(app, QuestBoardActivity::class.java)).setup().get()

    @Test
    fun theQuestBoardFromTheUserCenterSignsInAndListsTheQuests() {
        // A finished profile, so startUntil reaches the main page.
        val me = newUser("13900007001")
        val main = startUntil(MainPageActivity::class.java)
        val nav = main.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view)
        // Selecting this tab shows the user center, where the quest entry is clicked.
        nav.selectedItemId = R.id.navigation_mine
        settle()
        main.findViewById<View>(R.id.user_quest_cl).performClick()
        // The click only queues the board's intent; next builds it.
        val board = next(QuestBoardActivity::class.java)
        val claim = board.findViewById<TextView>(R.id.claim_points_tv)
        // The claim label is filled from the server, so the test waits for the first-day offer of
        // 5 before clicking.
        TestBackend.idleUntil { claim.text.toString() == "签到领5成长币" }
        claim.performClick()
        assertEquals("签到成功\n+5成长币", questDialog(board).text(R.id.content_tv))
        // After claiming, the label switches to tomorrow's offer of 10 and the button is disabled,
        // so it cannot claim again today.
        TestBackend.idleUntil { claim.text.toString() == "明天继续签到领10成长币" }
        assertFalse(claim.isEnabled)
        // The expected total of 105 is the 100 a new user holds (the amount the register dialog
        // reports in pointsDialogsShowWhereTheAppOpensThem) plus the 5 just claimed.
        TestBackend.idleUntil { listOf(R.id.points_total_tv, R.id.today_tv).map { board.text(it) } == listOf("105", "已签") }
        assertEquals(listOf(5), ledger(me.id, "sign"))

        // The comment quest is worth 3 and still open, while the profile quest reads as done
        // because newUser filled the profile.
        val comment = questRow(board, "发表评论")
        assertEquals(listOf("+3", "去完成"), listOf(R.id.quest_points_tv, R.id.go_to_quest_tv).map { comment.text(it) })
        assertEquals("已完成", questRow(board, "完善资料").text(R.id.go_to_quest_tv))
        // The comment quest's button is expected to switch the main page's bottom navigation to
        // navigation_exp, read on the main activity the test still holds.
        comment.findViewById<View>(R.id.go_to_quest_tv).performClick()
        TestBackend.idleUntil { nav.selectedItemId == R.id.navigation_exp }

        // Turning the switch on should make the server store this user's id in signTips.
        board.findViewById<AppSwitchButton>(R.id.sign_in_toggle_btn).isChecked = true
        TestBackend.idleUntil { synchronized(server.state) { me.id in server.state.signTips } }
        // The menu and the exchange link each start a web screen; only the page name at the end of
        // each URL is checked.
        board.findViewById<View>(R.id.menu_tv).performClick()
        assertTrue(nextUrl().endsWith("coinsDetail.html"))
        board.findViewById<View>(R.id.go_to_exchange_tv).performClick()
        assertTrue(nextUrl().endsWith("exchangeCenter.html"))
    }

    /** The rules: yesterday's sign-in makes today's worth more; a second sign-in the same day earns nothing. */
    @Test
    fun aStreakEarnsMoreAndASecondSignInTheSameDayNothing() {
        val me = TestBackend.logIn(server, "13900007002")
        // A sign-in record dated the day before today makes today the second in a row, so the
        // board offers 10 rather than 5 and shows 5 as yesterday's gain.
        synchronized(server.state) { server.state.points += PointRec(me.id, 5, "sign", day = today() - 1) }
        val board = openBoard()
        val claim = board.findViewById<TextView>(R.id.claim_points_tv)
        TestBackend.idleUntil { claim.text.toString() == "签到领10成长币" }
        assertEquals("5", board.text(R.id.points_yesterday_tv))
        claim.performClick()
        assertEquals("签到成功\n+10成长币", questDialog(board).text(R.id.content_tv))
        TestBackend.idleUntil { board.text(R.id.sign_in_quest_tv).contains("已连续签到2天") }

        // A second sign-in is requested straight through the presenter, bypassing the disabled
        // button; only onSignInSuccess records anything.
        val again = mutableListOf<UserSignInResult>()
        SignInStatusPresenter(object : SignInStatusView {
            override fun onSyncSignInStatus(status: SignInStatus) {}
            override fun onSignInSuccess(result: UserSignInResult) { again += result }
            override fun onChangeSignInNotificationSuccess(isEnable: Boolean) {}
            override fun showLoading() {}
            override fun hideLoading() {}
            override fun showError(e: Throwable) {}
        }).doUserSignInAction()
        TestBackend.idleUntil { again.isNotEmpty() }
        // The same-day repeat is reported as (0, 0) and the ledger keeps just the two earlier
        // records, 5 then 10.
        assertEquals(UserSignInResult(0, 0), again.single())
        assertEquals(listOf(5, 10), ledger(me.id, "sign"))

        // this user's profile is not complete: its quest opens the profile page
        questRow(board, "完善资料").findViewById<View>(R.id.go_to_quest_tv).performClick()
        assertTrue(nextUrl().endsWith("updatePerson.html"))
    }

    @Test
    fun readingAPostEarnsPointsEvery30SecondsOnTheFloatingWidget() {
        // A fresh user with no reading points yet today.
        val me = TestBackend.logIn(server, "13900007004")
        val a = posts.open("2001")
        val widget = a.findViewById<FloatingWidget>(R.id.counter_view_fw)
        // The floating counter appears once the post has loaded; the clock then runs in one-second
        // steps until it shows a gain of 5.
        TestBackend.idleUntil { widget.isShown }
        runClockUntil { widget.text(R.id.float_alert_tv) == "+5" }
        // That gain is stored as one view record of 5.
        assertEquals(listOf(5), ledger(me.id, "view"))
        // Tapping the widget is expected to start the quest board.
        widget.performClick()
        next(QuestBoardActivity::class.java)
    }

    /** The rule: each kind's points stop at the day's cap (reading 45, watching 40), and the widget goes. */
    @Test
    fun theDaysCapsHideTheWidget() {
        val me = TestBackend.logIn(server, "13900007005")
        synchronized(server.state) {
            // Two view records, 40 and 35, already stand for today before any post opens.
            server.state.points += listOf(PointRec(me.id, 40, "view", "2001", today()), PointRec(me.id, 35, "view", "2201", today()))
        }
        // newPost gives a post no seeded record refers to.
        val text = posts.open(posts.newPost()).findViewById<FloatingWidget>(R.id.counter_view_fw)
        TestBackend.idleUntil { text.isShown }
        // The widget turns invisible once the day's cap is hit, after exactly one more 5 is
        // recorded; a second new post then hides it without waiting for a round.
        runClockUntil { text.visibility == View.INVISIBLE }
        assertEquals(listOf(40, 35, 5), ledger(me.id, "view"))
        val next = posts.open(posts.newPost()).findViewById<FloatingWidget>(R.id.counter_view_fw)
        TestBackend.idleUntil { next.visibility == View.INVISIBLE }

        // The player is opened directly with the extras it reads; its records share the "view"
        // reason with the posts.
        val intent = Intent(app, VideoPlayerActivity::class.java).putExtra("id", "2201").putExtra("channel_from", "default_tab_1").putExtra("list_type", 8)
        // The clip length is a static field, so the old value is kept here and restored in
        // finally, keeping the change out of other tests.
        val clip = PlaybackClock.clipDurationMs
        PlaybackClock.clipDurationMs = 60_000 // longer than a round: a video watched to its end earns no more
        try {
            val video = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get().findViewById<FloatingWidget>(R.id.counter_view_fw)
            TestBackend.idleUntil { video.isShown }
            runClockUntil { video.visibility == View.INVISIBLE }
        } finally {
            PlaybackClock.clipDurationMs = clip
        }
        // The video adds exactly one more 5 before its widget hides.
        assertEquals(listOf(40, 35, 5, 5), ledger(me.id, "view"))
    }

    @Test
    fun pointsDialogsShowWhereTheAppOpensThem() {
        // A newly registered user with a finished profile is expected to get two points dialogs on
        // the main page.
        val me = newUser("13900007006")
        val main = startUntil(MainPageActivity::class.java)
        val dialogs = { main.supportFragmentManager.fragments.filterIsInstance<QuestAlertDialog>() }
        TestBackend.idleUntil { dialogs().size == 2 }
        // Destructuring relies on the fragment manager's order: the register dialog comes before
        // the exchange dialog.
        val (register, exchange) = dialogs().map { it.requireView() }
        assertEquals("恭喜注册成功\n+100成长币", register.text(R.id.content_tv))
        assertEquals("现在签到再领5成长币", register.text(R.id.confirm_btn))
        // The register dialog's shelf lists 3 items and the exchange dialog's 1.
        assertEquals(3, register.findViewById<RecyclerView>(R.id.shelf_rv).adapter!!.itemCount)
        assertEquals("您已拥有100成长币", exchange.text(R.id.content_tv))
        assertEquals(1, exchange.findViewById<RecyclerView>(R.id.shelf_rv).adapter!!.itemCount)
        // Closing the exchange dialog and confirming the register dialog should open the quest
        // board and set the two preference keys checked below.
        exchange.findViewById<View>(R.id.negative_btn).performClick()
        register.findViewById<View>(R.id.confirm_btn).performClick()
        settle()
        next(QuestBoardActivity::class.java)
        assertTrue(Prefs.getBoolean("key_user_score_exchange", false))
        assertEquals("", Prefs.getString("key_new_register_goods", ""))

        // the user center: reading time and likes
        synchronized(server.state) { repeat(2) { server.state.points += PointRec(me.id, 5, "view", "2001", today()) } }
        // With two view records seeded for today, the refreshed user is expected to report a
        // documentDuration of 60, which the reading-time dialog words as one minute.
        main.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId = R.id.navigation_mine
        TestBackend.idleUntil { UserManager.user.documentDuration == 60 }
        // Found by its fragment tag; its dialogs go to its child fragment manager, not the
        // activity's.
        val center = main.supportFragmentManager.findFragmentByTag("fragment_user_home") as UserCenterFragment
        center.requireView().findViewById<View>(R.id.user_view_itw).performClick()
        settle()
        val viewTime = center.childFragmentManager.findFragmentByTag("tag_quest_dialog") as QuestAlertDialog
        assertTrue(viewTime.requireView().text(R.id.content_tv).endsWith("累计浏览1分"))
        // Closed before the likes tap because both dialogs use the same tag and the lookup below
        // must find the new one.
        viewTime.requireView().findViewById<View>(R.id.close_iv).performClick()
        settle()
        center.requireView().findViewById<View>(R.id.praised_number_tv).performClick()
        settle()
        val praised = center.childFragmentManager.findFragmentByTag("tag_quest_dialog") as QuestAlertDialog
        assertTrue(praised.requireView().text(R.id.content_tv).contains("共获得\n0个赞"))

        // the first comment
        val post = posts.open("2001")
        // Opens the reply sheet, tagged rich_text_reply; the settle after typing runs the tasks
        // the text change posted before send is clicked.
        post.findViewById<View>(R.id.add_comment_input_tv).performClick()
        settle()
        val sheet = post.supportFragmentManager.findFragmentByTag("rich_text_reply") as BottomEditTextFragment
        sheet.holderView.findViewById<EditText>(R.id.editText).setText("学到了")
        settle()
        sheet.holderView.findViewById<View>(R.id.send_comment).performClick()
        // The first comment earns the comment quest's 3 points, stored under the "quest" reason.
        assertEquals("评论成功\n+3成长币", questDialog(post).text(R.id.content_tv))
        assertEquals(listOf(3), ledger(me.id, "quest"))
    }

    @Test
    fun guideBubblesShowOnceAndAreMarkedRead() {
        // newUser, not a bare login, because startUntil later has to reach the main page.
        newUser("13900007007")
        val a = posts.open("2001")
        val bubble = a.findViewById<BubbleTextView>(R.id.score_btv)
        TestBackend.idleUntil { bubble.isShown }
        assertEquals("浏览内容即可获得成长币", bubble.text.toString())
        assertEquals("发表评论 +3成长币", a.text(R.id.add_comment_input_tv))
        // After 3.5 s of clock the bubble is expected to be marked as shown in preferences, and
        // the next post is expected not to show it.
        settle(3500)
        assertTrue(Prefs.getBoolean("key_rich_text_first_shown", false))
        a.finish()
        val b = posts.open(posts.newPost())
        TestBackend.idleUntil { b.findViewById<View>(R.id.counter_view_fw).isShown }
        assertFalse(b.findViewById<View>(R.id.score_btv).isShown)

        // home: the publish guide, for a user who has not posted yet
        val main = startUntil(MainPageActivity::class.java)
        // The publish guide is added asynchronously; each check lets 500 ms of clock run.
        TestBackend.idleUntil { settle(500); main.supportFragmentManager.findFragmentByTag("tag_publish_guide_dialog") != null }
        val guide = (main.supportFragmentManager.findFragmentByTag("tag_publish_guide_dialog") as DialogFragment).requireView()
        assertEquals("发布内容领 +50成长币", guide.text(R.id.publish_guide_tv))
        // Tapping publish is expected to mark the guide as read in preferences.
        guide.findViewById<View>(R.id.publish_ib).performClick()
        settle()
        assertTrue(Prefs.getBoolean("key_publish_guide", false))
        // and the sign-in bubble, which opens the quest board and goes
        val signIn = main.findViewById<BubbleTextView>(R.id.sign_in_btv)
        TestBackend.idleUntil { signIn.isShown }
        assertEquals("今日签到领 +5成长币", signIn.text.toString())
        // The sign-in bubble starts the quest board and is then hidden.
        signIn.performClick()
        next(QuestBoardActivity::class.java)
        assertFalse(signIn.isShown)
    }
}
