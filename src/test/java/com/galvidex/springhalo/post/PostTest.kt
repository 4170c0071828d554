package com.galvidex.springhalo.post

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Rel
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.galvidex.springhalo.ChooseTopicActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.TopicDetailActivity
import com.galvidex.springhalo.UserProfileActivity
import com.galvidex.springhalo.WebAppInterface
import com.galvidex.springhalo.WebViewActivity
import com.galvidex.springhalo.eventlistener.FavContentEvent
import com.galvidex.springhalo.eventlistener.LikeContentEvent
import com.galvidex.springhalo.fragment.share.ShareAndReportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Reading a post and the social actions on it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostTest : StandInTest() {

    /**
     * Built on first use, so it wraps whichever server the base class holds at that point.
     */
    private val screen by lazy { PostScreen(server) }

    /**
     * Runs after every test, even a failed one, so activities left open cannot receive events
     * meant for later tests.
     */
    @After
    fun tearDown() = screen.close()

    /** On a tall screen, so the drawing holds the whole post and its comments. */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    fun aPostShowsItsTextImagesAuthorCommentsAndCampaign() {
        // Starts from the seed data, so the readNum check below counts only the read this test's
        // open reports.
        server.reset()
        TestBackend.guest()
        // from the launcher: the home feed, paged down to the post
        val a = screen.open(TestBackend.tapInFeed(TestBackend.startHome(), "七个月宝宝的第一口辅食"))
        assertEquals("七个月宝宝的第一口辅食", a.text(R.id.feed_title))
        assertEquals("从米粉到蔬菜泥，我们这样过了第一周。", a.text(R.id.feed_des))
        screen.until { it.docs.getValue("2001").readNum == 1 } // the read the app reports is counted
        // The post body list, with one child per content block; on this tall screen both blocks
        // are laid out as children.
        val blocks = a.findViewById<RecyclerView>(R.id.feed_list_view)
        assertEquals(2, blocks.childCount)
        assertEquals("第三天加了南瓜泥，这次张嘴特别快！", blocks.getChildAt(1).findViewById<TextView>(R.id.feed_text).text.toString())
        // Images decode asynchronously, so their views are collected first and then polled until
        // each one has an image.
        val images = (0..1).map { blocks.getChildAt(it).findViewById<SubsamplingScaleImageView>(R.id.feed_image) }
        TestBackend.idleUntil { images.all { it.hasImage() } }
        // Author name followed by the two user tags, in layout order.
        assertEquals(listOf("小满妈妈", "育儿达人", "营养师"), listOf(R.id.feed_user_name_tv, R.id.user_tag_1_tv, R.id.user_tag_2_tv).map { a.text(it) })
        // Like count, bookmark count and comment count as the action bar shows them for seed post
        // 2001: 1, 0 and 4.
        assertEquals(listOf("1", "0", "4"), listOf(R.id.like_tv, R.id.favor_btn, R.id.comment_btn).map { a.text(it) })
        assertEquals("共 4 条评论", a.text(R.id.total_number))
        assertTrue(a.commentRow("第二周我们试了胡萝卜泥").isShown)
        // The comment with one reply lists that reply directly under it, and its section footer
        // shows the expand text for one reply.
        assertEquals(1, a.repliesOf("米粉是冲稀一点好还是稠一点好").size)
        assertEquals("展开1条回复", a.footerOf("米粉是冲稀一点好还是稠一点好").text.toString())
        // Drawn only after the comment checks, so the picture holds the loaded comment list as
        // well.
        draw(a, "post.png")

        assertEquals("辅食打卡季", a.text(R.id.act_name_tv))
        // Tapping the campaign name should start WebViewActivity with a URL carrying the
        // campaign's id, 3001.
        screen.tap(a.findViewById(R.id.act_name_tv))
        val web = screen.nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("k_display_url")!!.contains("activityId=3001"))
        // Tapping the avatar opens the author's profile; seed post 2001 is by user 1001.
        screen.tap(a.findViewById(R.id.feed_user_icon_iv))
        val profile = screen.nextStarted()!!
        assertEquals(UserProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("1001", profile.getStringExtra("user_id"))
    }

    @Test
    fun aMissingOrDeletedPostShowsTheNotFoundCover() {
        TestBackend.logIn(server, "13900000002")
        // A fresh copy of post 2001, marked deleted under the state lock before the screen asks
        // for it.
        val id = screen.newPost()
        synchronized(server.state) { server.state.docs.getValue(id).deleted = true }
        // An id the server never had and a deleted post must both give the same cover with the
        // scroll view gone.
        for (docId in listOf("999999", id)) {
            val a = screen.open(docId)
            assertTrue(a.findViewById<View>(R.id.empty_cover_v).isShown)
            assertEquals("这里什么都没有", a.text(R.id.cover_text_tv))
            assertEquals(View.GONE, a.findViewById<View>(R.id.scroll_view).visibility)
        }
    }

    @Test
    fun theWebBridgeOpensAPostAndJoinsACampaign() {
        val me = TestBackend.logIn(server, "13900000003")
        val a = screen.open("2001")
        // The bridge is called directly on the open activity, as a web page would call it, and it
        // should start another RichTextActivity with the id in its "id" extra.
        WebAppInterface(a).gotoRichText("2001")
        val post = screen.nextStarted()!!
        assertEquals(RichTextActivity::class.java.name, post.component!!.className)
        assertEquals("2001", post.getStringExtra("id"))
        WebAppInterface(a).joinActivity("3001")
        // Joining is checked only on the server, as a participation relation for this user and
        // campaign 3001.
        screen.until { Rel(me.id, "3001") in it.participations }
    }

    @Test
    fun topicsOpenTheirScreens() {
        TestBackend.guest()
        val a = screen.open("2001")
        // The first topic chip of post 2001; its label is in the view with id textView74.
        val topic = a.findViewById<RecyclerView>(R.id.topic_rr).getChildAt(0)
        assertEquals("辅食添加", topic.findViewById<TextView>(R.id.textView74).text.toString())
        screen.tap(topic)
        // The next started intent is built by hand, because Robolectric records started activities
        // but does not start them.
        val detail = Robolectric.buildActivity(TopicDetailActivity::class.java, screen.nextStarted()).setup().get()
        assertTrue(detail.findViewById<View>(R.id.topic_title_tv).isShown)
        // Built on its own with no intent; settle lets the action bar and the list lay out before
        // the texts are read.
        val choose = Robolectric.buildActivity(ChooseTopicActivity::class.java).setup().get()
        screen.settle()
        assertEquals("添加话题", choose.supportActionBar!!.title)
        assertTrue(choose.window.decorView.shows("完成(0/3)"))
    }

    /** Likes, bookmarks and follows, and the rule: counts and states come back from the server. */
    @Test
    fun likeBookmarkAndFollowTheAuthorChangeTheServerAndTheCounts() {
        val me = TestBackend.logIn(server, "13900000004")
        val id = screen.newPost()
        // Another user's like is seeded, so the count starts at 1 and going to 2 can only come
        // from the server's figure.
        synchronized(server.state) { server.state.likes += Rel("1004", id) }
        // Collects the like and bookmark events the screen posts on the default EventBus.
        val events = Events().also { EventBus.getDefault().register(it) }
        try {
            // A var because the post is opened a second time below to read the states back from
            // the server.
            var a = screen.open(id)
            val like = a.findViewById<TextView>(R.id.like_tv)
            assertEquals("1", like.text.toString())
            screen.tap(like)
            screen.until { Rel(me.id, id) in it.likes }
            assertEquals("2", like.text.toString())
            screen.tap(a.findViewById(R.id.favor_btn))
            screen.until { Rel(me.id, id) in it.bookmarks }
            screen.tap(a.findViewById(R.id.feed_follow_btn))
            screen.until { Rel(me.id, "1001") in it.follows }
            // The like and the bookmark post one event each, and following posts neither kind, so
            // exactly two are expected.
            TestBackend.idleUntil { events.seen.size == 2 }
            assertEquals(setOf("like $id true", "favor $id true"), events.seen.toSet())

            // Reopening loads the counts and the selected states fresh from the server, so they
            // show what was stored, not what was tapped.
            a = screen.open(id)
            assertEquals(listOf("2", "1"), listOf(R.id.like_tv, R.id.favor_btn).map { a.text(it) })
            assertTrue(listOf(R.id.like_tv, R.id.favor_btn, R.id.feed_follow_btn).all { a.findViewById<View>(it).isSelected })
            // Tapping all three again undoes each one; the until below waits for all three
            // relations to be gone together.
            listOf(R.id.like_tv, R.id.favor_btn, R.id.feed_follow_btn).forEach { screen.tap(a.findViewById(it)) }
            screen.until { Rel(me.id, id) !in it.likes && Rel(me.id, id) !in it.bookmarks && Rel(me.id, "1001") !in it.follows }
            assertEquals(listOf("1", "0"), listOf(R.id.like_tv, R.id.favor_btn).map { a.text(it) })
            // The two undo taps add two more events, which brings the total to 4.
            TestBackend.idleUntil { events.seen.size == 4 }
            assertFalse(a.findViewById<View>(R.id.feed_follow_btn).isSelected)
        } finally {
            // Unregistered in finally, so a failed assertion does not leave a subscriber on the
            // shared bus.
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun theShareSheetBookmarksAndReportsThePost() {
        val me = TestBackend.logIn(server, "13900000005")
        val id = screen.newPost()
        val a = screen.open(id)
        screen.tap(a.findViewById(R.id.feed_share_btn))
        // The share sheet is found by its fragment tag; its holderView holds the buttons.
        val sheet = a.supportFragmentManager.findFragmentByTag("tag_share_and_report_dialog") as ShareAndReportFragment
        screen.tap(sheet.holderView.findViewById(R.id.add_book_mark_tv))
        screen.until { Rel(me.id, id) in it.bookmarks }
        // Bookmarking from the sheet must also update the screen's own bookmark button, count and
        // selected state, once the server answers.
        TestBackend.idleUntil { a.text(R.id.favor_btn) == "1" }
        assertTrue(a.findViewById<View>(R.id.favor_btn).isSelected)
        screen.tap(sheet.holderView.findViewById(R.id.report_tv))
        // The report entry opens a web page whose URL names both the post and the reporting user.
        val url = screen.nextStarted()!!.getStringExtra("k_display_url")!!
        assertTrue(url, url.contains("contentReport-reason.html?documentId=$id") && url.contains("userId=${me.id}"))
    }

    @Test
    fun myOwnPostCanBeDeleted() {
        // This phone number is user 1001's account, so the post made below is the viewer's own.
        TestBackend.logIn(server, "13800000001")
        val id = screen.newPost("1001")
        val a = screen.open(id)
        // No follow button is shown on one's own post.
        assertEquals(View.GONE, a.findViewById<View>(R.id.feed_follow_btn).visibility)
        screen.tap(a.findViewById(R.id.feed_share_btn))
        val sheet = a.supportFragmentManager.findFragmentByTag("tag_share_and_report_dialog") as ShareAndReportFragment
        val delete = sheet.holderView.findViewById<TextView>(R.id.report_tv)
        // On one's own post, the sheet's report entry is relabelled as delete.
        assertEquals("删除", delete.text.toString())
        screen.tap(delete)
        screen.until { it.docs.getValue(id).deleted }
        // After the server marks the post deleted, the screen closes itself, and opening the post
        // again gives the not-found cover.
        TestBackend.idleUntil { a.isFinishing }
        assertTrue(screen.open(id).findViewById<View>(R.id.empty_cover_v).isShown)
    }

    /**
     * Records one line per event, in the order they arrive, as "kind id flag", so the assertions
     * can compare them as plain strings.
     */
    class Events {
        val seen = mutableListOf<String>()

        @Subscribe
        fun on(e: LikeContentEvent) {
            seen += "like ${e.documentId} ${e.isLiked}"
        }

        @Subscribe
        fun on(e: FavContentEvent) {
            seen += "favor ${e.documentId} ${e.isFav}"
        }
    }

    /**
     * Depth-first search for a TextView whose whole text equals [text]; unlike a visibility check,
     * it also matches views that are hidden.
     */
    private fun View.shows(text: String): Boolean =
        (this as? TextView)?.text?.toString() == text || (this as? ViewGroup)?.let { g -> (0 until g.childCount).any { g.getChildAt(it).shows(text) } } == true

    /** Draws the screen into target/screens/[name] once its pictures have decoded (drawing starts that). */
    private fun draw(a: RichTextActivity, name: String) {
        // The bitmap is sized from the decor view, which the tall screen qualifier makes big
        // enough for the whole post.
        val view = a.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val blocks = a.findViewById<RecyclerView>(R.id.feed_list_view)
        val images = (0 until blocks.childCount).map { blocks.getChildAt(it).findViewById<SubsamplingScaleImageView>(R.id.feed_image) }
        // Each poll draws again, because the image views begin decoding only when drawn; polling
        // stops once every image view reports ready.
        TestBackend.idleUntil {
            view.draw(Canvas(bitmap))
            images.all { it.isReady }
        }
        // The path is relative to the working directory, and mkdirs creates target/screens if it
        // is not there yet.
        File("target/screens").mkdirs()
        File("target/screens", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
