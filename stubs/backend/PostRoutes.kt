package backend

/*
 * Reading a post, its comments and the social actions on it (api-endpoints.md groups F, H, I; gotoAct of L), and
 * the files the posts show. Counts and viewer flags are derived from the relations in State.
 */

fun Router.postRoutes() {
    route("GET", "files/{name}", Access.PUBLIC) { ctx ->
        val name = ctx.params.getValue("name")
        RawBody(if (name.endsWith(".png")) "image/png" else "application/octet-stream", ctx.state.files[name] ?: fail(404, "文件不存在"))
    }

    route("GET", "v1/content/richtext/{id}") { ctx ->
        val doc = visibleDoc(ctx, ctx.params.getValue("id")).takeIf { it.type == 2 } ?: fail(404, "内容不存在")
        linkedMapOf("richtext" to renderRichText(ctx.state, doc, ctx.me), "tracker" to "")
    }

    route("DELETE", "v1/content/document/{id}", Access.REGISTERED) { ctx ->
        val doc = visibleDoc(ctx, ctx.params.getValue("id"))
        if (doc.userId != ctx.me.id) fail(401, "只能删除自己的内容")
        doc.deleted = true
        Unit
    }

    relation("v1/relation/enjoy", { it.likes }) { ctx, id -> visibleDoc(ctx, id) }
    relation("v1/relation/bookmark", { it.bookmarks }) { ctx, id -> visibleDoc(ctx, id) }
    relation("v1/relation/comment/enjoy", { it.commentLikes }) { ctx, id -> liveComment(ctx, id) }
    relation("v1/relation/following", { it.follows }) { ctx, id ->
        if (id == ctx.me.id) fail(400, "不能关注自己")
        ctx.state.users[id]?.takeUnless { it.guest } ?: fail(404, "用户不存在")
    }

    route("POST", "v1/relation/participate", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        if (body.str("id") != ctx.me.id) fail(400, "用户不一致")
        val act = ctx.state.activities[body.str("activityId").orEmpty()] ?: fail(404, "活动不存在")
        if (act.endTime * 1000 < System.currentTimeMillis()) fail(400, "活动已结束")
        ctx.state.participations += Rel(ctx.me.id, act.id)
        Unit
    }

    route("GET", "v1/discussion/comment/{docId}") { ctx ->
        firstComments(ctx.state, visibleDoc(ctx, ctx.params.getValue("docId")).id, ctx.me, ctx.int("offset", 0), ctx.int("size", 100))
    }

    route("GET", "v1/discussion/subcomment/{commentId}") { ctx ->
        val parent = liveComment(ctx, ctx.params.getValue("commentId"))
        val after = ctx.query("ts")?.toLongOrNull() ?: 0
        val replies = replies(ctx.state, parent).filter { it.ts > after }.take(ctx.int("size", 20))
        linkedMapOf("comments" to replies.map { renderComment(ctx.state, it, ctx.me) }, "commentNum" to replies.size, "offset" to 0, "size" to replies.size)
    }

    route("POST", "v1/discussion/1_1/comment", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        val doc = visibleDoc(ctx, body.str("documentId").orEmpty())
        val text = commentText(ctx, body.str("text"))
        val points = award(ctx.state, ctx.me, 12)
        ctx.state.addComment(CommentRec(docId = doc.id, userId = ctx.me.id, text = text))
        linkedMapOf("points" to points, "result" to 1, "tracker" to "")
    }

    route("POST", "v1/discussion/1_1/subcomment", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        val parent = liveComment(ctx, body.str("parentId").orEmpty())
        if (parent.parentId.isNotEmpty()) fail(400, "只能回复一级评论")
        val replyTo = body.str("commentId").orEmpty()
        if (replyTo.isNotEmpty() && liveComment(ctx, replyTo).parentId != parent.id) fail(400, "回复不在该评论下")
        val text = commentText(ctx, body.str("text"))
        ctx.state.addComment(CommentRec(docId = parent.docId, userId = ctx.me.id, text = text, parentId = parent.id, replyTo = replyTo))
        linkedMapOf("points" to 0, "result" to 1, "tracker" to "")
    }

    // A first-level comment goes with its replies.
    route("DELETE", "v1/discussion/comment/{id}", Access.REGISTERED) { ctx ->
        val c = liveComment(ctx, ctx.params.getValue("id"))
        if (c.userId != ctx.me.id) fail(401, "只能删除自己的评论")
        c.deleted = true
        if (c.parentId.isEmpty()) replies(ctx.state, c).forEach { it.deleted = true }
        Unit
    }
}

/** A non-JSON answer: the bytes of a served file. */

/** POST [path] {"id"} adds the viewer's relation, DELETE [path]/{id} removes it; result 1 when it changed. */
private fun Router.relation(path: String, set: (State) -> MutableSet<Rel>, check: (Ctx, String) -> Any) {
    route("POST", path, Access.REGISTERED) { ctx ->
        val id = ctx.json().str("id").orEmpty()
        check(ctx, id)
        linkedMapOf("points" to 0, "result" to (if (set(ctx.state).add(Rel(ctx.me.id, id))) 1 else 0), "tracker" to "")
    }
    route("DELETE", "$path/{id}", Access.REGISTERED) { ctx ->
        val id = ctx.params.getValue("id")
        linkedMapOf("points" to 0, "result" to (if (set(ctx.state).remove(Rel(ctx.me.id, id))) 1 else 0), "tracker" to "")
    }
}

/** Not deleted; under review only for its author; else body 404 (the app's not-found cover). */
private fun visibleDoc(ctx: Ctx, id: String): DocRec =
    ctx.state.docs[id]?.takeIf { !it.deleted && (it.status != 1 || it.userId == ctx.me.id) } ?: fail(404, "内容不存在")

private fun liveComment(ctx: Ctx, id: String): CommentRec =
    ctx.state.comments[id]?.takeIf { !it.deleted && ctx.state.docs[it.docId]?.deleted == false } ?: fail(404, "评论不存在")

private fun replies(state: State, parent: CommentRec): List<CommentRec> =
    state.liveComments(parent.docId).filter { it.parentId == parent.id }.sortedBy { it.ts }

/** The client's rules again: a bound phone, 1 to 140 characters. */
private fun commentText(ctx: Ctx, text: String?): String {
    if (ctx.me.phone.isEmpty()) fail(400, "请先绑定手机号")
    val t = text.orEmpty().trim()
    if (t.isEmpty() || t.length > 140) fail(400, "评论需为1到140个字")
    return t
}

private fun fileUrl(state: State, name: String) = if (name.isEmpty()) "" else "${state.baseUrl}files/$name"

fun renderRichText(state: State, doc: DocRec, viewer: UserRec): Map<String, Any?> {
    val author = state.users.getValue(doc.userId)
    val cover = doc.content.firstOrNull { it.pic.isNotEmpty() }?.pic
    return linkedMapOf(
        "id" to doc.id, "user" to renderUser(state, author, viewer), "title" to doc.title, "topics" to doc.topics,
        "type" to doc.type, "description" to doc.description, "createTime" to doc.createTime,
        "enjoyedNum" to state.likes.count { it.id == doc.id }, "bookmarkedNum" to state.bookmarks.count { it.id == doc.id },
        "commentNum" to state.liveComments(doc.id).size, "shareNum" to doc.shareNum,
        "isBookmarked" to (Rel(viewer.id, doc.id) in state.bookmarks), "enjoyed" to (Rel(viewer.id, doc.id) in state.likes),
        "content" to doc.content.map { linkedMapOf("txt" to it.txt, "pic" to fileUrl(state, it.pic)) },
        "shareUrl" to "${state.baseUrl}h5/share.html?id=${doc.id}", "channel" to "", "listTraceId" to "", "tracker" to "",
        "shareId" to doc.id, "activity" to state.activities[doc.activityId]?.let { renderActivity(state, it, viewer) },
        "status" to doc.status, "cover" to cover?.let { linkedMapOf("url" to fileUrl(state, it), "width" to 0, "height" to 0) }
    )
}

fun renderActivity(state: State, act: ActivityRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "id" to act.id, "cover" to null, "link" to act.link, "title" to act.title, "description" to act.description,
    "startTime" to act.startTime, "endTime" to act.endTime, "participate" to (Rel(viewer.id, act.id) in state.participations),
    "listTraceId" to "", "channel" to "", "tracker" to "", "activityEnd" to (act.endTime * 1000 < System.currentTimeMillis()),
    "hasValidDoc" to state.docs.values.any { it.activityId == act.id && it.userId == viewer.id && !it.deleted }
)

/** FirstLevelComment: a page of the post's first-level comments, the latest first, and the count of all its live ones. */
fun firstComments(state: State, docId: String, viewer: UserRec, offset: Int, size: Int): Map<String, Any?> {
    val live = state.liveComments(docId)
    val p = page(live.filter { it.parentId.isEmpty() }.sortedByDescending { it.ts }, offset, size)
    return linkedMapOf(
        "comments" to p.items.map { renderComment(state, it, viewer, withChild = true) },
        "commentNum" to live.size, "offset" to p.offset, "size" to p.size
    )
}

/** A first-level comment carries its live reply count and its first reply as `child`. */
private fun renderComment(state: State, c: CommentRec, viewer: UserRec, withChild: Boolean = false): Map<String, Any?> {
    val replies = if (c.parentId.isEmpty()) replies(state, c) else emptyList()
    val target = state.comments[c.replyTo]?.let { state.users[it.userId] }
    return linkedMapOf(
        "id" to c.id, "target" to target?.let { renderUser(state, it, viewer) },
        "source" to renderUser(state, state.users.getValue(c.userId), viewer), "text" to c.text, "createTime" to c.createTime,
        "commentNum" to replies.size, "at" to emptyMap<String, String>(),
        "child" to (if (withChild) replies.take(1).map { renderComment(state, it, viewer) } else emptyList()),
        "enjoyNum" to state.commentLikes.count { it.id == c.id }, "ts" to c.ts,
        "enjoyed" to (Rel(viewer.id, c.id) in state.commentLikes), "documentId" to c.docId, "tracker" to "",
        "commentId" to c.replyTo, "isDelete" to 0, "isHost" to (if (state.docs[c.docId]?.userId == c.userId) 1 else 0),
        "type" to (if (c.parentId.isEmpty()) 1 else 2), "isLastComment" to 0
    )
}
