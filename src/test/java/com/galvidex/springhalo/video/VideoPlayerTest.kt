/*
 * Drives VideoPlayerActivity under Robolectric against the in-process `server`, signing in before
 * each test and then reading pages of the vertical RecyclerView by adapter position. The helpers
 * handle timing: open builds the activity and waits for the first page to bind, while tap, swipeUp
 * and idle advance the paused main looper so posted and delayed work settles before assertions
 * run. inState reads server.state under its monitor. The tests check what each page shows, which
 * screen or dialog a tap starts, and that likes, bookmarks, follows and comments land in
 * server.state. They also cover paging, pull-down refresh and an id with no document.
 */
package com.galvidex.springhalo.video

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.DocRec
import backend.Rel
import backend.VideoRec
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RoutineDetailActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.VideoPlayerActivity
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.fragment.CommentFragmentDialog
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import com.galvidex.springhalo.presenter.LoginPresenter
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The video page and its comments against the stand-in server, logged in as 1001 (小满妈妈). */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest : StandInTest() {

    /**
     * Reassigned by open and once directly in the last test; every helper below reads it at call
     * time.
     */
    private lateinit var activity: VideoPlayerActivity
    /**
     * A getter rather than a stored view, so after the activity is replaced it looks up the list
     * in the new activity instead of holding on to the old one.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.video_rv)

    @Before
    fun setUp() {
        // The sign-in completes asynchronously, so idleUntil blocks until UserManager holds local
        // user data; every test therefore opens the player signed in as the user whose id "1001"
        // keys the likes, bookmarks and follows checked below.
        LoginPresenter().loginByOnePress("phone:13800000001")
        TestBackend.idleUntil { UserManager.hasLocalUserData() }
    }

    /** The intent the home feed's recommend tab builds for a video card. */
    private fun feedIntent(id: String) = Intent(app, VideoPlayerActivity::class.java)
        .putExtra("id", id).putExtra("channel_from", "default_tab_1").putExtra("list_type", 8)

    private fun open(intent: Intent) {
        // setup() takes the activity through create, start and resume before the first page can be
        // laid out.
        activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        // The first page binds only after the list data arrives from the server, so this waits for
        // the view holder at position 0; a further second of looper time lets delayed player work
        // on that page run.
        TestBackend.idleUntil { page(0) != null }
        idle(1000)
    }

    /**
     * Runs every main-looper task that falls due within the next ms of fake time; anything posted
     * with a longer delay stays queued.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Null for any position that is not currently laid out, so a page further down reads as null
     * until the list has scrolled near it; callers use !! only where the page must be on screen.
     */
    private fun page(position: Int): View? = list.findViewHolderForAdapterPosition(position)?.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** One page on, as a swipe up settles. */
    private fun swipeUp() {
        // Scrolling by the list's own height moves exactly one full-height page; the 2 seconds of
        // idle let the smooth scroll and any work triggered when the new page settles finish.
        list.smoothScrollBy(0, list.height)
        idle(2000)
    }

    /**
     * Null when no toast has been shown or when the latest toast's view has no
     * android.R.id.message text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun tap(view: View) {
        // Advancing 600 ms first puts this click well apart in looper time from any earlier tap or
        // swipe.
        idle(600)
        view.performClick()
        // Waits until nothing on the main looper is due, then gives 200 ms more for short delayed
        // follow-ups such as view updates after a server reply.
        TestBackend.idleUntil { shadowOf(Looper.getMainLooper()).isIdle }
        idle(200)
    }

    private fun doubleTap(view: View) {
        // Two down/up pairs at the same point, with event times 0, 50, 150 and 200 ms after now;
        // the second tap starts 100 ms after the first ends. Only the event timestamps move; the
        // looper does not advance.
        val t = SystemClock.uptimeMillis()
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)
            .forEach { (dt, action) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 100f, 200f, 0)) }
    }

    /**
     * Takes server.state's own monitor, so a check does not interleave with any other code that
     * synchronizes on that state.
     */
    private fun <T> inState(read: () -> T): T = synchronized(server.state) { read() }

    @Test
    fun watchVideosFromTheFeedToTheEndOfTheList() {
        // from the launcher: the home feed, paged down to the video
        open(TestBackend.tapInFeed(TestBackend.startHome(), "禾禾第一次自己走路"))
        // Position 0 is the video that was tapped in the feed, not the top of the recommend pool.
        val first = page(0)!!
        assertEquals("禾禾第一次自己走路", text(first, R.id.textView))
        assertEquals("阿禾爸爸", text(first, R.id.user_name))
        assertEquals("辅食打卡季", text(first, R.id.content_title_tv))
        tap(first.findViewById(R.id.content_title_tv))
        // nextStartedActivity consumes the intent, so later reads see only activities started
        // after this tap.
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // This page's topic title leads to a web page whose display URL carries the campaign id
        // 3001.
        assertTrue(web.getStringExtra("k_display_url")!!.contains("activityId=3001"))
        // the list player reported prepared and rendering: the cover and the play button are gone
        assertEquals(View.GONE, first.findViewById<View>(R.id.video_cover_iv).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.play_control_iv).visibility)
        // a single tap pauses, the play button plays on
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down and an up at the same time and place, with no move in between, form a single
            // tap on the page.
            first.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 100f, 200f, 0))
        }
        // Gives delayed tap handling time to run before the play button is checked.
        idle(500)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.play_control_iv).visibility)
        // Tapping the play button resumes playback, and the button hides again.
        tap(first.findViewById(R.id.play_control_iv))
        assertEquals(View.GONE, first.findViewById<View>(R.id.play_control_iv).visibility)

        swipeUp()
        val second = page(1)!!
        assertEquals("睡前共读《好饿的毛毛虫》", text(second, R.id.textView))
        assertEquals("亲子阅读打卡", text(second, R.id.content_title_tv))
        assertEquals(View.GONE, second.findViewById<View>(R.id.video_cover_iv).visibility)
        // Unlike the first page, this page's title leads to a routine screen with routine_id 4001
        // rather than to a web page.
        tap(second.findViewById(R.id.content_title_tv))
        val routine = shadowOf(app).nextStartedActivity
        assertEquals(RoutineDetailActivity::class.java.name, routine.component!!.className)
        assertEquals("4001", routine.getStringExtra("routine_id"))

        swipeUp()
        val last = page(2)!!
        assertEquals("十分钟做好南瓜泥", text(last, R.id.textView))
        // The follow button is hidden on this page even before any follow has been tapped.
        assertEquals(View.GONE, last.findViewById<View>(R.id.follow_iv).visibility)
        // nothing after the last one of the recommend pool: the "no more" hint, which goes back to the feed
        TestBackend.idleUntil { last.findViewById<View>(R.id.no_more_video_tv).visibility == View.VISIBLE }
        tap(last.findViewById(R.id.no_more_video_tv))
        // The hint's tap finishes the player and returns to the screen that opened it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun likeDoubleTapBookmarkFollowAndShare() {
        open(feedIntent("2201"))
        val first = page(0)!!
        val like = first.findViewById<TextView>(R.id.praised_number_tv)
        // The double tap on the page acts as a like; no tap on the like count is needed.
        doubleTap(first)
        // the floating heart: an image the layout does not have
        assertTrue((0 until (first as ViewGroup).childCount).any { (first.getChildAt(it) as? ImageView)?.id == View.NO_ID })
        // The like is confirmed in server state before the count label is read, so the label is
        // checked after the request has landed.
        TestBackend.idleUntil { inState { Rel("1001", "2201") in server.state.likes } }
        assertEquals("1", like.text.toString())
        assertTrue(like.isSelected)
        // A second tap on the selected like count removes the like, and the count goes back from 1
        // to 0.
        tap(like)
        TestBackend.idleUntil { inState { Rel("1001", "2201") !in server.state.likes } }
        assertEquals("0", like.text.toString())

        tap(first.findViewById(R.id.mark_number_tv))
        TestBackend.idleUntil { inState { Rel("1001", "2201") in server.state.bookmarks } }
        // page(0) is looked up again here rather than reusing first.
        assertEquals("1", text(page(0)!!, R.id.mark_number_tv))

        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.follow_iv).visibility)
        tap(first.findViewById(R.id.follow_iv))
        TestBackend.idleUntil { page(0)?.findViewById<View>(R.id.follow_iv)?.visibility == View.GONE }
        // The follow targets the author of video 2201, user "1004", not the video itself.
        assertTrue(inState { Rel("1001", "1004") in server.state.follows })

        tap(page(0)!!.findViewById(R.id.share_number_tv))
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tag_share_and_report_dialog") is ShareAndReportFragment)
    }

    @Test
    fun readWriteAndLikeCommentsOnAVideo() {
        open(feedIntent("2201"))
        // Tapping the comment count opens the dialog under the tag "tag_show_comment".
        tap(page(0)!!.findViewById(R.id.comment_number_tv))
        val dialog = activity.supportFragmentManager.findFragmentByTag("tag_show_comment") as CommentFragmentDialog
        // The header count comes from the server reply, so the rows are checked only after the
        // header shows 2.
        TestBackend.idleUntil { text(dialog.requireView(), R.id.comment_num) == "共2条评论" }
        val comments = dialog.requireView().findViewById<RecyclerView>(R.id.comment_list_rv)
        // Only the rows laid out at this moment are returned, not every item in the adapter.
        val shown = { (0 until comments.childCount).map { comments.getChildAt(it) } }
        assertTrue(shown().any { it.findViewById<TextView>(R.id.comment_text)?.text?.contains("走得好稳") == true })
        assertTrue(shown().any { it.findViewById<TextView>(R.id.sub_comment_text)?.text?.contains("一岁零两个月啦") == true })

        // a reply to the comment: tap it, write, send
        tap(shown().first { it.findViewById<View>(R.id.comment_text) != null })
        val editor = activity.supportFragmentManager.findFragmentByTag("reply_first_comment") as BottomEditTextFragment
        editor.requireView().findViewById<EditText>(R.id.editText).setText("谢谢，宝宝真棒")
        tap(editor.requireView().findViewById(R.id.send_comment))
        TestBackend.idleUntil { text(dialog.requireView(), R.id.comment_num) == "共3条评论" }
        // The new reply's parentId is 2211, which identifies the tapped top-level comment.
        assertTrue(inState { server.state.comments.values.any { it.parentId == "2211" && it.userId == "1001" && it.text == "谢谢，宝宝真棒" } })
        // The comment count on the video page follows the new total without reopening the page.
        assertEquals("3", text(page(0)!!, R.id.comment_number_tv))
        val replies = { shown().mapNotNull { it.findViewById<TextView>(R.id.sub_comment_text)?.text?.toString() } }
        // The new reply is not shown under the comment yet; it waits behind an expand row labelled
        // with one more reply.
        assertEquals(1, replies().size)
        tap(shown().first { it.findViewById<TextView>(R.id.more_sub_comment_tv)?.text == "展开1条回复" }.findViewById(R.id.more_sub_comment_tv))
        TestBackend.idleUntil { replies().size == 2 }
        assertTrue(replies()[1].startsWith("谢谢，宝宝真棒"))

        tap(shown().first { it.findViewById<View>(R.id.like_tv) != null }.findViewById(R.id.like_tv))
        TestBackend.idleUntil { inState { Rel("1001", "2211") in server.state.commentLikes } }
    }

    @Test
    fun pagingThroughALongListLoadsMoreUntilTheEnd() {
        // Seeds 50 videos, ids 5001 to 5050, owned by user 1003. createTime falls as i rises, so
        // 5001 is the newest of them and 5050 the oldest.
        inState {
            for (i in 1..50) {
                val id = (5000 + i).toString()
                server.state.docs[id] = DocRec(id = id, userId = "1003", type = 1, title = "成长记录 $i", createTime = 1735000000L - i)
                server.state.videos[id] = VideoRec(id = id, videoId = "v$id")
            }
        }
        // the splash ad's list, all videos newest first: 50 a page
        open(VideoPlayerActivity.getShowActivityIntent(app, docId = "2203"))
        // The first request returns one page of 50 items.
        assertEquals(50, list.adapter!!.itemCount)
        // Scrolling to 48 and swiping once reaches 49, the last loaded item, which brings in the
        // next page.
        list.scrollToPosition(48)
        idle(500)
        swipeUp()
        // The next page holds the remaining 3 videos, so the count grows from 50 to 53.
        TestBackend.idleUntil { list.adapter!!.itemCount == 53 }
        list.scrollToPosition(51)
        idle(500)
        swipeUp()
        // Position 52, the last item, is the oldest seeded video (i = 50, the smallest
        // createTime).
        assertEquals("成长记录 50", text(page(52)!!, R.id.textView))
        TestBackend.idleUntil { toast() == "没有更多了" }
        // One more load finds nothing: only the end-of-list toast appears, and the count stays at
        // 53.
        assertEquals(53, list.adapter!!.itemCount)
    }

    @Test
    fun listTypesRefreshAndAMissingVideo() {
        // a user's videos, as the profile lists open them: 1004's two, newest first
        open(Intent(app, VideoPlayerActivity::class.java).putExtra("id", "2202").putExtra("list_type", 1).putExtra("user_id_load", "1004"))
        // list_type 1 with user_id_load lists only that user's videos: 1004 has two, and 2202
        // comes first.
        assertEquals(2, list.adapter!!.itemCount)
        swipeUp()
        assertEquals("禾禾第一次自己走路", text(page(1)!!, R.id.textView))

        // of all videos (the splash ad's list), a pull-down puts the newer ones before (the routine's check-ins 4301-4304, 2203 and the home feed's 11)
        open(VideoPlayerActivity.getShowActivityIntent(app, docId = "2202"))
        val count = list.adapter!!.itemCount
        // setRefreshing(true) does not notify the listener, so the private mListener is read by
        // reflection and onRefresh is called by hand, as a real pull-down would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        fun pullDown(): SwipeRefreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_view).apply {
            isRefreshing = true
            (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        val refresh = pullDown()
        // The refresh inserts 16 newer videos before the ones already listed.
        TestBackend.idleUntil { list.adapter!!.itemCount == count + 16 }
        idle(500)
        // the page shown stays on 2202, now after the 16
        assertEquals(16, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        list.scrollToPosition(0)
        idle(500)
        // Position 0 now holds the newest video of the refreshed list.
        assertEquals("第一次给宝宝洗澡的手忙脚乱", text(page(0)!!, R.id.textView))
        assertFalse(refresh.isRefreshing)

        // open() cannot be used here, because with no document for 9999 no page at position 0 ever
        // binds.
        activity = Robolectric.buildActivity(VideoPlayerActivity::class.java,
            VideoPlayerActivity.getShowActivityIntent(app, docId = "9999")).setup().get()
        TestBackend.idleUntil { activity.findViewById<View>(R.id.empty_cover_v).visibility == View.VISIBLE }
        // the loading dialog goes, and a pull-down on the empty page ends
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // isRefreshing is already false right after onRefresh returns, with no looper idle in
        // between, so on the empty page the refresh ends without a server round trip.
        assertFalse(pullDown().isRefreshing)
    }
}
