package com.galvidex.springhalo.post

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.CommentRec
import backend.StandInServer
import com.galvidex.springhalo.R
import com.galvidex.springhalo.RichTextActivity
import com.galvidex.springhalo.TestBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The post screen as the tests drive it, and the server data they start from. */
class PostScreen(private val server: StandInServer) {
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    /** Opens the post through RichTextActivity's own intent and waits until its comments (or the cover) show. */
    fun open(docId: String): RichTextActivity = open(RichTextActivity.getShowActivityIntent(app, docId))

    fun open(intent: Intent): RichTextActivity {
        val c = Robolectric.buildActivity(RichTextActivity::class.java, intent).setup()
        opened += c
        val a = c.get()
        TestBackend.idleUntil {
            a.findViewById<View>(R.id.empty_cover_v).isShown || a.findViewById<View>(R.id.comment_empty_text).isShown ||
                a.findViewById<RecyclerView>(R.id.feed_list_view_comment).adapter!!.itemCount > 0
        }
        settle()
        return a
    }

    /** Destroys what [open] opened, so its event subscribers go. */
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /** Lets the fake clock run (layout frames, the fast-click window). */
    fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun tap(v: View) {
        settle()
        v.performClick()
        settle()
    }

    /** Waits for the server to hold [done]. */
    fun until(done: (backend.State) -> Boolean) = TestBackend.idleUntil { synchronized(server.state) { done(server.state) } }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** A copy of seed post 2001 under a new id, by [author], without comments. */
    fun newPost(author: String = "1001"): String = synchronized(server.state) {
        val d = server.state.docs.getValue("2001").copy(id = server.state.newId(), userId = author)
        server.state.docs[d.id] = d
        d.id
    }

    fun comment(docId: String, userId: String, text: String, parentId: String = ""): String = synchronized(server.state) {
        server.state.addComment(CommentRec(docId = docId, userId = userId, text = text, parentId = parentId)).id
    }
}

/** The texts the latest toast shows (the app's ToastUtils gives it a view of its own). */
fun toastTexts(): List<String> {
    fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    return texts(ShadowToast.getLatestToast()?.view)
}

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The rows of the comment list: headers, replies and footers. */
fun Activity.commentRows(): List<View> = findViewById<RecyclerView>(R.id.feed_list_view_comment).let { rv ->
    (0 until rv.childCount).map { rv.getChildAt(it) }
}

/** The header or reply row whose text holds [part]. */
fun Activity.commentRow(part: String): View = commentRows().first { row ->
    listOf(R.id.comment_text, R.id.sub_comment_text).any { row.findViewById<TextView>(it)?.text?.contains(part) == true }
}

/** The footer of the section that starts with the comment holding [part]. */
fun Activity.footerOf(part: String): TextView {
    val rows = commentRows()
    return rows.drop(rows.indexOf(commentRow(part))).first { it.findViewById<View>(R.id.more_sub_comment_tv) != null }
        .findViewById(R.id.more_sub_comment_tv)
}

/** Texts of the replies shown under the comment holding [part]. */
fun Activity.repliesOf(part: String): List<String> {
    val rows = commentRows()
    return rows.drop(rows.indexOf(commentRow(part)) + 1).takeWhile { it.findViewById<View>(R.id.sub_comment_text) != null }
        .map { it.findViewById<TextView>(R.id.sub_comment_text).text.toString() }
}
