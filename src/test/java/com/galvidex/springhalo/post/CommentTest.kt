/*
 * Checks the comment area of a post page through PostScreen, which makes posts and comments on the
 * server, opens the page and taps its views; it is closed after each test. Each test logs in its
 * own user, or a guest, and makes a new post, so comment counts start from zero. Server state is
 * read under its lock, directly or through screen.until, while the page is awaited with
 * TestBackend.idleUntil. The page's sheets are found by their fragment tags.
 */
package com.galvidex.springhalo.post

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import backend.Rel
import com.galvidex.springhalo.AppGuidanceActivity
import com.galvidex.springhalo.BindCellPhoneActivity
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.StandInTest
import com.galvidex.springhalo.TestBackend
import com.galvidex.springhalo.data.UserManager
import com.galvidex.springhalo.fragment.BottomEditTextFragment
import com.galvidex.springhalo.fragment.DeleteCommentFragment
import com.galvidex.springhalo.fragment.ReplyReportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Comments on a post, with their paging, the reply sheet's rules and the gates. */
@RunWith(RobolectricTestRunner::class)
class CommentTest : StandInTest() {

    /**
     * Built lazily, so construction waits until a test first uses it, after the base class has set
     * up the server.
     */
    private val screen by lazy { PostScreen(server) }

    @After
    fun tearDown() = screen.close()

    private fun RichTextActivity.sheet(tag: String) = supportFragmentManager.findFragmentByTag(tag) as BottomEditTextFragment

    private fun BottomEditTextFragment.input() = holderView.findViewById<EditText>(R.id.editText)

    /**
     * Counts live comments only, so a comment marked deleted drops out of the count.
     */
    private fun commentCount(docId: String) = synchronized(server.state) { server.state.liveComments(docId).size }

    @Test
    fun commentsPageByTenAndRepliesExpandFiveAtATime() {
        TestBackend.logIn(server, "13900000011")
        val id = screen.newPost()
        (1..13).forEach { screen.comment(id, "1004", "评论$it") }
        // The last live comment at this point is the one written as 评论13, and every reply below
        // goes under it.
        val top = synchronized(server.state) { server.state.liveComments(id).last().id }
        (1..13).forEach { screen.comment(id, "1001", "回复$it", parentId = top) }
        val a = screen.open(id)
        // 26 is the 13 comments plus their 13 replies, yet only the first 10 top-level rows, those
        // with comment_text, are loaded.
        assertEquals("共 26 条评论", a.text(R.id.total_number))
        assertEquals(10, a.commentRows().count { it.findViewById<View>(R.id.comment_text) != null })

        val scroll = a.findViewById<NestedScrollView>(R.id.scroll_view)
        // Scrolling to the bottom loads the last 3 comments, after which the load-more line says
        // the end has been reached.
        scroll.scrollTo(0, scroll.getChildAt(0).measuredHeight - scroll.measuredHeight)
        TestBackend.idleUntil { a.commentRows().count { it.findViewById<View>(R.id.comment_text) != null } == 13 }
        screen.settle()
        assertEquals("— 已经到底了 —", a.text(R.id.load_more_tv))

        assertEquals(1, a.repliesOf("评论13").size)
        // Each footer tap shows 5 more replies: from 1 to 6 with 7 left, then to 11 with 2 left.
        // The third tap shows all 13 and the footer turns to collapse, and collapsing leaves 1
        // reply with 12 to expand.
        for ((shown, left) in listOf(6 to 7, 11 to 2)) {
            screen.tap(a.footerOf("评论13"))
            TestBackend.idleUntil { a.repliesOf("评论13").size == shown }
            assertEquals("展开${left}条回复", a.footerOf("评论13").text.toString())
        }
        screen.tap(a.footerOf("评论13"))
        TestBackend.idleUntil { a.repliesOf("评论13").size == 13 }
        assertTrue(a.repliesOf("评论13").last().startsWith("回复13"))
        assertEquals("收起", a.footerOf("评论13").text.toString())
        screen.tap(a.footerOf("评论13"))
        assertEquals(1, a.repliesOf("评论13").size)
        assertEquals("展开12条回复", a.footerOf("评论13").text.toString())
    }

    @Test
    fun writeACommentAndAReply() {
        val me = TestBackend.logIn(server, "13900000012")
        val id = screen.newPost()
        screen.comment(id, "1004", "第一条评论")
        val a = screen.open(id)
        // The input opens the sheet tagged rich_text_reply, and sending from it adds a top-level
        // comment, taking the total from 1 to 2.
        screen.tap(a.findViewById(R.id.add_comment_input_tv))
        a.sheet("rich_text_reply").input().setText("我也想知道")
        screen.tap(a.sheet("rich_text_reply").holderView.findViewById(R.id.send_comment))
        TestBackend.idleUntil { a.text(R.id.total_number) == "共 2 条评论" }
        assertTrue(a.commentRow("我也想知道").isShown)

        // Tapping a comment row opens a separate sheet whose hint names that comment's author. The
        // reply shows under the comment and is stored on the server with a non-empty parentId.
        screen.tap(a.commentRow("第一条评论"))
        val reply = a.sheet("reply_first_comment")
        assertEquals("回复@阿禾爸爸", reply.input().hint.toString())
        reply.input().setText("谢谢分享")
        screen.tap(reply.holderView.findViewById(R.id.send_comment))
        TestBackend.idleUntil { a.text(R.id.total_number) == "共 3 条评论" }
        assertTrue(a.repliesOf("第一条评论").single().startsWith("谢谢分享"))
        screen.until { st -> st.liveComments(id).any { it.userId == me.id && it.parentId.isNotEmpty() && it.text == "谢谢分享" } }
    }

    /** The sheet's rules: at most 140 characters, blank text not sent, the draft kept, a bound phone needed. */
    @Test
    fun theCommentSheetRules() {
        TestBackend.logIn(server, "13900000013")
        val id = screen.newPost()
        val a = screen.open(id)
        screen.tap(a.findViewById(R.id.add_comment_input_tv))
        var sheet = a.sheet("rich_text_reply")
        // 150 characters are cut to 140, and a single toast reports it.
        sheet.input().setText("长".repeat(150))
        assertEquals(140, sheet.input().text.length)
        assertEquals(listOf("评论字数超出限制"), toastTexts())

        // Empty text disables send. Blank text leaves send enabled, but nothing reaches the
        // server.
        sheet.input().setText("")
        assertFalse(sheet.holderView.findViewById<View>(R.id.send_comment).isEnabled)
        sheet.input().setText("   ")
        screen.tap(sheet.holderView.findViewById(R.id.send_comment))
        screen.settle()
        assertEquals(0, commentCount(id))

        // The draft survives dismissing the sheet and opening it again under the same tag.
        sheet.input().setText("还没写完的草稿")
        sheet.dismiss()
        screen.settle()
        screen.tap(a.findViewById(R.id.add_comment_input_tv))
        sheet = a.sheet("rich_text_reply")
        assertEquals("还没写完的草稿", sheet.input().text.toString())

        // With the phone cleared, send opens the phone binding screen instead, and the server
        // still holds no comment.
        UserManager.saveUser(UserManager.user.copy(phone = ""))
        screen.tap(sheet.holderView.findViewById(R.id.send_comment))
        assertEquals(BindCellPhoneActivity::class.java.name, screen.nextStarted()!!.component!!.className)
        assertEquals(0, commentCount(id))
    }

    @Test
    fun guestsAreSentToLoginInsteadOfWriting() {
        TestBackend.guest()
        val id = screen.newPost()
        val cid = screen.comment(id, "1004", "游客看到的评论")
        val a = screen.open(id)
        // Popping this intent first keeps it from being taken for the result of the first gated
        // tap.
        screen.nextStarted() // the login guide the guest switch itself opened
        val gated = listOf(a.findViewById(R.id.add_comment_input_tv), a.findViewById(R.id.like_tv), a.findViewById(R.id.favor_btn),
            a.findViewById(R.id.feed_follow_btn), a.commentRow("游客看到的评论"), a.commentRow("游客看到的评论").findViewById<View>(R.id.like_tv))
        for (v in gated) {
            screen.tap(v)
            assertEquals(AppGuidanceActivity::class.java.name, screen.nextStarted()!!.component!!.className)
        }
        // After every gated tap the server holds just the one seeded comment, with no like on the
        // post and none on the comment.
        synchronized(server.state) {
            assertEquals(1, server.state.liveComments(id).size)
            assertTrue(server.state.likes.none { it.id == id } && server.state.commentLikes.none { it.id == cid })
        }
    }

    @Test
    fun likeAndUnlikeAComment() {
        val me = TestBackend.logIn(server, "13900000014")
        val id = screen.newPost()
        val cid = screen.comment(id, "1004", "写得真好")
        val a = screen.open(id)
        val like = a.commentRow("写得真好").findViewById<TextView>(R.id.like_tv)
        screen.tap(like)
        // The server is checked before the count text. A freshly opened page also reads 0, which
        // shows the unlike reached the server and not only the row.
        screen.until { Rel(me.id, cid) in it.commentLikes }
        assertEquals("1", like.text.toString())
        screen.tap(like)
        screen.until { Rel(me.id, cid) !in it.commentLikes }
        assertEquals("0", like.text.toString())
        assertEquals("0", screen.open(id).commentRow("写得真好").findViewById<TextView>(R.id.like_tv).text.toString())
    }

    @Test
    fun deleteMyCommentReportAnothersAndTheReplyReportSheet() {
        val me = TestBackend.logIn(server, "13900000015")
        val id = screen.newPost()
        val mine = screen.comment(id, me.id, "我的评论")
        screen.comment(id, "1004", "别人的评论")
        val a = screen.open(id)

        // A long press on one's own comment opens the delete sheet with report hidden. Delete
        // marks the comment deleted on the server, and the total drops to 1.
        a.commentRow("我的评论").performLongClick()
        screen.settle()
        val del = (a.supportFragmentManager.findFragmentByTag("delete_main_comment") as DeleteCommentFragment).requireView()
        assertEquals(View.GONE, del.findViewById<View>(R.id.textView63).visibility)
        screen.tap(del.findViewById(R.id.textView18))
        screen.until { it.comments.getValue(mine).deleted }
        TestBackend.idleUntil { a.text(R.id.total_number) == "共 1 条评论" }
        assertTrue(a.commentRows().none { it.findViewById<TextView>(R.id.comment_text)?.text?.contains("我的评论") == true })

        // On another user's comment the same sheet hides delete and shows report, which opens a
        // report page whose URL carries the author's id.
        a.commentRow("别人的评论").performLongClick()
        screen.settle()
        val other = (a.supportFragmentManager.fragments.last() as DeleteCommentFragment).requireView()
        assertEquals(View.GONE, other.findViewById<View>(R.id.textView18).visibility)
        screen.tap(other.findViewById(R.id.textView63))
        assertTrue(screen.nextStarted()!!.getStringExtra("k_display_url")!!.endsWith("contentReport-comment.html?userId=1004"))

        // The reply report sheet is shown directly, and it is shown twice. Its report item opens
        // the user report page, and its reply item closes the sheet and opens an edit sheet tagged
        // edit_from_comment.
        ReplyReportFragment.newInstance(id, false).show(a.supportFragmentManager, "reply_report")
        screen.settle()
        val sheet = (a.supportFragmentManager.findFragmentByTag("reply_report") as ReplyReportFragment).requireView()
        screen.tap(sheet.findViewById(R.id.textView53))
        assertTrue(screen.nextStarted()!!.getStringExtra("k_display_url")!!.endsWith("contentReport-user.html"))
        ReplyReportFragment.newInstance(id, false).show(a.supportFragmentManager, "reply_report")
        screen.settle()
        screen.tap((a.supportFragmentManager.findFragmentByTag("reply_report") as ReplyReportFragment).requireView().findViewById(R.id.reply_tv))
        assertNull(a.supportFragmentManager.findFragmentByTag("reply_report"))
        assertTrue(a.supportFragmentManager.findFragmentByTag("edit_from_comment") is BottomEditTextFragment)
    }
}
