/*
 * Drives the app from its launcher intent through consent, login and the splash into the main
 * page's messages tab. It then checks the list rows, the badge counts, and where tapping a row, an
 * avatar or an entrance leads. Every test reads and changes the shared server state under that
 * state's lock, and setUp clears the read marks so each test starts from the same unread counts.
 * Pushes go in through PushCloud, and the services the app asks to start are built and run by hand
 * so their messages reach the app. settle and TestBackend.idleUntil step the main looper until the
 * screen shows what a check expects.
 */
package com.galvidex.springhalo.message

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.CommentRec
import com.alibaba.sdk.android.push.PushCloud
import com.galvidex.springhalo.MainPageActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.SplashActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.customview.AppTitleBar
import com.galvidex.springhalo.service.MyMessageIntentService
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The messages tab and push, against the stand-in server and the push stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageTest : StandInTest() {

    @Before
    fun setUp() {
        // Read marks left by an earlier test would lower the counts the tests expect (a tab badge
        // of 6, three sub-badges of 1), so they are cleared first, under the same lock every other
        // access here takes.
        synchronized(server.state) { server.state.readMarks.clear() }
    }

    private fun settle() {
        // Advances the main looper's clock by 700 ms, so posted and delayed work such as list
        // updates and badge refreshes runs; callers wrap it in idleUntil when one step may not be
        // enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    /** From the app's start: consent agreed, [phone] logged in, the splash followed to the main page, its messages tab. */
    private fun messagesTab(phone: String): MainPageActivity {
        // The launcher intent makes each splash behave as a cold start from the home screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // On this first start the splash shows the user agreement dialog, and confirming it
        // records consent before anyone is logged in.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        (splash.supportFragmentManager.findFragmentByTag("user_agreement") as DialogFragment)
            .requireDialog().findViewById<View>(R.id.confirm_btn).performClick()
        // The login happens only after consent, and then a second splash is built so that it finds
        // the session and moves on to the main page. Activities the first splash started are
        // cleared, so none of them can be taken for that main page.
        TestBackend.logIn(server, phone)
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        var main: Intent? = null
        // Each round drains the started intents, dropping every one that isn't the main page,
        // until the main page's intent turns up.
        TestBackend.idleUntil {
            settle()
            main = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MainPageActivity::class.java.name }
            main != null
        }
        val page = Robolectric.buildActivity(MainPageActivity::class.java, main).setup().get()
        // Selecting the bottom navigation item switches the page to the messages tab, which then
        // loads its list and badges.
        page.findViewById<BottomNavigationView>(R.id.home_bottom_navigation_view).selectedItemId = R.id.navigation_msg
        settle()
        return page
    }

    private fun MainPageActivity.list() = findViewById<RecyclerView>(R.id.msg_rr)
    /**
     * A hidden view reads as an empty string, so a badge that has gone away compares as "" rather
     * than as its stale text; for example, the likes badge reads "" right after its entrance is
     * tapped.
     */
    private fun MainPageActivity.text(id: Int) = findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "" }
    /**
     * Index i is the i-th laid-out child, not adapter position i, so this only reads rows
     * currently on screen.
     */
    private fun RecyclerView.row(i: Int, id: Int) = getChildAt(i).findViewById<TextView>(id).text.toString()

    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        // Pops started intents until one targets type, throwing away intents for other activities
        // on the way, so each call consumes everything started before its match.
        TestBackend.idleUntil { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }; found != null }
        return found!!
    }

    /** The services the app was asked to start run as Android runs them (the push service works on its own thread). */
    private fun runStartedServices() {
        // Every queued start is handed to MyMessageIntentService, whatever the intent names. A
        // start queued by a service that already ran is picked up too, because the loop only
        // returns once the queue is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(MyMessageIntentService::class.java, intent).create().startCommand(0, 1)
        }
    }

    /** Taps the posted notification titled [title] (Chuck posts its own too). */
    private fun tap(title: String) {
        // single fails unless exactly one posted notification has this title, so titles used here
        // must be unique. Sending the content intent acts as the user's tap, and any service it
        // asks for runs next.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .single { it.extras.getString(Notification.EXTRA_TITLE) == title }.contentIntent.send()
        runStartedServices()
    }

    /** On a tall screen, so every message shows. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun theMessagesTabListsWhatOthersDidAndOpensPostsAndProfiles() {
        val main = messagesTab("13800000001")
        // Both the rows and the total badge are awaited together, so none of the checks below
        // reads a list or a badge that hasn't arrived yet.
        TestBackend.idleUntil { main.list().childCount == 3 && main.text(R.id.message_tab_badger_tv) == "6" }
        val list = main.list()
        assertEquals(listOf("回复了你: 一岁零两个月啦", "回复了你: 明白了，谢谢！", "评论了你: 米粉是冲稀一点好还是稠一点好？"),
            (0..2).map { list.row(it, R.id.status_msg_content_tv) })
        assertEquals("阿禾爸爸", list.row(0, R.id.status_msg_user_name_tv))
        assertEquals(listOf("1", "1", "1"), listOf(R.id.notification_badger_tv, R.id.like_badger_tv, R.id.fans_badger_tv).map { main.text(it) })

        // Row 0 opens the video player and row 2 the rich-text page, each with the post id. settle
        // between taps lets one start finish before the next intent is looked for.
        list.getChildAt(0).performClick()
        assertEquals("2201", started(VideoPlayerActivity::class.java).getStringExtra("id"))
        settle()
        list.getChildAt(2).performClick()
        assertEquals("2001", started(RichTextActivity::class.java).getStringExtra("id"))
        settle()
        // The avatar of row 1, not the row itself, opens the profile of that message's sender.
        list.getChildAt(1).findViewById<View>(R.id.circleImageView).performClick()
        assertEquals("1004", started(UserProfileActivity::class.java).getStringExtra("user_id"))
        // opening one marks the interactions read: the dots go, the tab counts the rest
        TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "3" }
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.status_badger_tv).visibility)
    }

    @Test
    fun anEntranceReportsItsMessagesReadThenOpensItsPageAndTheBadgesClear() {
        val main = messagesTab("13800000001")
        TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "6" && main.text(R.id.like_badger_tv) == "1" }
        // Tapping the entrance clears its badge at once, before any answer from the server, which
        // is why the next line checks it without waiting.
        main.findViewById<View>(R.id.like_and_fav_entrance_tv).performClick()
        assertEquals("", main.text(R.id.like_badger_tv))
        val web = started(WebViewActivity::class.java)
        assertEquals("https://h5.app.example/src/views/zanAndcollect.html?platform=2", web.getStringExtra("k_display_url"))
        // likes and the interactions are read now: system news and the new fan are left
        TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "2" }
        assertEquals(listOf("1", "1"), listOf(R.id.notification_badger_tv, R.id.fans_badger_tv).map { main.text(it) })

        main.findViewById<View>(R.id.new_fans_entrance_tv).performClick()
        assertEquals("https://h5.app.example/src/views/increaseFans.html?platform=2", started(WebViewActivity::class.java).getStringExtra("k_display_url"))
        // Each entrance read lowers the total: 6 at first, 2 after likes and interactions, and 1
        // after fans, leaving only system news.
        TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "1" }
    }

    @Test
    fun messagesComeTwentyAtATimeAndTheRestWhenTheListEnds() {
        // Copies post 2001 under a new id owned by user 8001, and adds 24 comments from user 1004
        // to the copy. User 8001 then has 24 comment messages, numbered 1 to 24.
        synchronized(server.state) {
            val doc = server.state.docs.getValue("2001").copy(id = server.state.newId(), userId = "8001")
            server.state.docs[doc.id] = doc
            (1..24).forEach { server.state.addComment(CommentRec(docId = doc.id, userId = "1004", text = "第${it}条")) }
        }
        val main = messagesTab("13800008001")
        val list = main.list()
        // The first page holds 20 messages, newest first, so row 0 is comment 24.
        TestBackend.idleUntil { list.adapter!!.itemCount == 20 }
        assertEquals("评论了你: 第24条", list.row(0, R.id.status_msg_content_tv))
        // Scrolling to the last loaded row asks for the next page, and the remaining 4 bring the
        // count to 24.
        list.scrollToPosition(19)
        TestBackend.idleUntil { settle(); list.adapter!!.itemCount == 24 }
        // Scrolling to the end once more loads nothing, because all 24 are in, and the last
        // laid-out row is comment 1, the oldest.
        list.scrollToPosition(23)
        settle()
        assertEquals(24, list.adapter!!.itemCount)
        assertEquals("评论了你: 第1条", list.row(list.childCount - 1, R.id.status_msg_content_tv))
    }

    /** On a tall screen, so every message shows. */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    fun aPushRefreshesTheMessagesAndAnOpenedOneLeadsWhereItsDataSays() {
        val main = messagesTab("13800000001")
        TestBackend.idleUntil { main.list().childCount == 3 && main.text(R.id.message_tab_badger_tv) == "6" }
        // The comment is stored before the push is sent, so the refresh the push triggers finds a
        // fourth message.
        val comment = synchronized(server.state) { server.state.addComment(CommentRec(docId = "2001", userId = "1004", text = "南瓜泥怎么做？")) }
        // The finally block marks the added comment deleted even when a check fails.
        try {
            // The notification carries its target in the extras map, and the app reads them to
            // decide where a tap leads.
            PushCloud.sendNotification(app, 1, "阿禾爸爸评论了你", "南瓜泥怎么做？", mapOf("type" to "101", "targetType" to "2", "targetId" to "2001"))
            runStartedServices()
            // The badge goes from 6 to 7 and the list from 3 to 4, with the new comment on top.
            TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "7" && main.list().adapter!!.itemCount == 4 }
            assertEquals("评论了你: 南瓜泥怎么做？", main.list().row(0, R.id.status_msg_content_tv))
            // a message carries the counts
            PushCloud.sendMessage(app, "m1", "", """{"messageTotal": 9, "system": 2}""")
            runStartedServices()
            // The counts in the message's JSON are shown as they are: 9 total and 2 system, even
            // though only 7 messages were unread.
            TestBackend.idleUntil { main.text(R.id.message_tab_badger_tv) == "9" && main.text(R.id.notification_badger_tv) == "2" }

            tap("阿禾爸爸评论了你")
            val post = started(RichTextActivity::class.java)
            // No "id" extra is set, yet the page built from this intent loads the post's title, so
            // it takes its target from another part of the intent.
            assertNull(post.getStringExtra("id"))
            val a = Robolectric.buildActivity(RichTextActivity::class.java, post).setup().get()
            TestBackend.idleUntil { a.findViewById<TextView>(R.id.feed_title).text.toString() == "七个月宝宝的第一口辅食" }

            // A notification whose extras hold a url opens a web page titled with the
            // notification's title.
            PushCloud.sendNotification(app, 2, "春日亲子打卡", "", mapOf("targetType" to "3", "url" to "https://h5.app.example/src/views/activity.html"))
            runStartedServices()
            tap("春日亲子打卡")
            val page = Robolectric.buildActivity(WebViewActivity::class.java, started(WebViewActivity::class.java)).setup().get()
            assertEquals("春日亲子打卡", page.findViewById<AppTitleBar>(R.id.app_title_bar).titleTv.text.toString())
        } finally {
            synchronized(server.state) { comment.deleted = true } // the other tests count 1001's messages
        }
    }
}
