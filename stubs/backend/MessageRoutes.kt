package backend

/*
 * Notifications (api-endpoints.md group M), derived from what other users did: comments on the viewer's posts and
 * replies to the viewer's comments (interaction), likes and bookmarks of the viewer's posts (notice), follows of the
 * viewer (followers), posts of the users the viewer follows (follow_recommend), and the seeded system news (system).
 * One is read once its key is in State.readMarks; read_report marks every one of a category.
 */

fun Router.messageRoutes() {
    route("GET", "v1/notification/interaction") { ctx ->
        val all = notes(ctx.state, ctx.me).filter { it.category == "interaction" }
        val p = page(all, ctx.int("offset", 0), ctx.int("size", 20))
        val s = ctx.state
        linkedMapOf("size" to p.size, "offset" to p.offset, "message" to p.items.map {
            val c = it.comment!!
            linkedMapOf(
                "messageType" to it.messageType, "createTime" to c.createTime,
                "document" to renderRichText(s, s.docs.getValue(c.docId), ctx.me), "comment" to c.text,
                "user" to renderUser(s, s.users.getValue(c.userId), ctx.me), "isRead" to (it.mark in s.readMarks)
            )
        })
    }

    route("GET", "v1/notification/total_unread") { ctx -> unreadCounts(ctx.state, ctx.me) }

    route("POST", "v1/notification/read_report") { ctx ->
        val type = ctx.json().str("type")
        if (type !in CATEGORIES) fail(400, "未知的消息类型 $type")
        ctx.state.readMarks += notes(ctx.state, ctx.me).filter { it.category == type }.map { it.mark }
        unreadCounts(ctx.state, ctx.me)
    }
}

private val CATEGORIES = listOf("interaction", "notice", "followers", "system", "follow_recommend")

/** One notification to [to]; [key] names it within its [category]. */
private class Note(to: UserRec, val category: String, key: String, val messageType: Int = 0, val comment: CommentRec? = null) {
    val mark = "${to.id}|$category|$key"
}

/** The viewer's notifications, interaction ones newest first. */
private fun notes(s: State, me: UserRec): List<Note> {
    val mine = s.docs.values.filter { it.userId == me.id && !it.deleted }.map { it.id }.toSet()
    val comments = s.comments.values.filter { it.userId != me.id && !it.deleted && s.docs[it.docId]?.deleted == false }
    val interaction = comments.sortedByDescending { it.ts }.mapNotNull { c ->
        when {
            c.parentId.isEmpty() -> if (c.docId in mine) Note(me, "interaction", c.id, 4, c) else null
            s.comments[c.replyTo.ifEmpty { c.parentId }]?.userId == me.id -> Note(me, "interaction", c.id, 5, c)
            else -> null
        }
    }
    val others = { rels: Set<Rel> -> rels.filter { it.id in mine && it.user != me.id } }
    val followees = s.follows.filter { it.user == me.id }.map { it.id }.toSet()
    return interaction +
        others(s.likes).map { Note(me, "notice", "like ${it.user} ${it.id}") } +
        others(s.bookmarks).map { Note(me, "notice", "bookmark ${it.user} ${it.id}") } +
        s.follows.filter { it.id == me.id }.map { Note(me, "followers", it.user) } +
        s.docs.values.filter { it.userId in followees && !it.deleted && it.status != 1 }.map { Note(me, "follow_recommend", it.id) } +
        s.systemNews.map { Note(me, "system", it.id) }
}

/** MessageInfo: the unread count per category; messageTotal leaves out follow_recommend. */
private fun unreadCounts(s: State, me: UserRec): Map<String, Any> {
    val unread = notes(s, me).filter { it.mark !in s.readMarks }.groupingBy { it.category }.eachCount()
    val n = { c: String -> unread[c] ?: 0 }
    return linkedMapOf(
        "followRecommend" to n("follow_recommend"), "followers" to n("followers"),
        "messageTotal" to n("interaction") + n("notice") + n("followers") + n("system"),
        "praiseAndCollect" to n("notice"), "system" to n("system"), "type" to 0, "tracker" to ""
    )
}
