package backend

/*
 * User center and profiles (api-endpoints.md #38-40, #54, group K "mine" lists, #87): a user's posts, likes,
 * bookmarks, campaigns and check-ins, and blocking, all derived from the records in State. A post belongs to a
 * routine by its video's routineId; "my check-ins" are the viewer's CheckInRecs, as the routine pages count them.
 */

fun Router.userRoutes() {
    route("GET", "v1/content/document/user/{userId}") { ctx ->
        val u = userOf(ctx, ctx.params.getValue("userId"))
        feeds(ctx, visible(ctx.state, ctx.me).filter { it.userId == u.id && routineOf(ctx.state, it).isEmpty() })
    }
    route("GET", "v1/relation/enjoy/{userId}") { ctx -> feeds(ctx, related(ctx, ctx.state.likes, userOf(ctx, ctx.params.getValue("userId")))) }
    route("GET", "v1/relation/bookmark/{userId}") { ctx -> feeds(ctx, related(ctx, ctx.state.bookmarks, userOf(ctx, ctx.params.getValue("userId")))) }

    route("GET", "v1/content/document/mine_enjoy/{routine_id}") { ctx -> subFeeds(ctx, related(ctx, ctx.state.likes, ctx.me)) }
    route("GET", "v1/content/document/mine_bookmark/{routine_id}") { ctx -> subFeeds(ctx, related(ctx, ctx.state.bookmarks, ctx.me)) }
    route("GET", "v1/content/document/mine_best/{routine_id}") { ctx ->
        subFeeds(ctx, own(ctx).filter { recommended(ctx.state, it) > 0 }.sortedByDescending { recommended(ctx.state, it) })
    }

    // Both tabs carry their totals; only the asked type (1 video, else rich text) gets its page.
    route("GET", "v1/content/document/mine_document/{type}") { ctx ->
        val video = ctx.params["type"] == "1"
        val (videos, pics) = own(ctx).filter { routineOf(ctx.state, it).isEmpty() }.partition { it.type == 1 }
        val p = cursor(ctx, if (video) videos else pics, { it.id })
        fun tab(list: List<DocRec>, asked: Boolean) =
            linkedMapOf("feeds" to (if (asked) p.items.map { feed(ctx.state, it, ctx.me) } else emptyList()), "num" to list.size)
        linkedMapOf("videoTab" to tab(videos, video), "picTab" to tab(pics, !video), "offset" to p.offset, "size" to p.size, "tracker" to "")
    }

    route("GET", "v1/content/document/mine_routine/{routine_id}") { ctx ->
        val mine = ctx.state.checkIns.filter { it.userId == ctx.me.id }.sortedByDescending { it.createTime }
        val (labels, p) = labels(ctx, mine, { it.routineId }, { it.id }) { feedInfo(ctx, it) }
        linkedMapOf("offset" to (p?.offset ?: 0), "size" to (p?.size ?: labels.size), "num" to mine.size, "routines" to labels, "tracker" to "")
    }

    route("GET", "v1/content/document/mine_activity") { ctx ->
        val all = own(ctx).filter { it.activityId in ctx.state.activities }
        val p = cursor(ctx, all, { it.id })
        linkedMapOf("feeds" to p.items.map { feed(ctx.state, it, ctx.me) }, "offset" to p.offset, "size" to p.size, "num" to all.size, "tracker" to "")
    }

    // Campaigns joined or posted into, the latest start first; the list goes under "activities".
    route("GET", "v1/account/participate") { ctx ->
        val p = page(joinedActivities(ctx.state, ctx.me).sortedByDescending { it.startTime }, ctx.int("offset", 0), ctx.int("size", 20))
        linkedMapOf("activities" to p.items.map { renderActivity(ctx.state, it, ctx.me) }, "feeds" to emptyList<Any>(), "offset" to p.offset, "size" to p.size)
    }

    // Blocking drops the follows both ways; the blocked user's posts leave the blocker's lists. There is no unblock.
    route("POST", "v1/relation/forbid", Access.REGISTERED) { ctx ->
        val id = ctx.json().str("id").orEmpty()
        if (id == ctx.me.id) fail(400, "不能拉黑自己")
        ctx.state.users[id]?.takeUnless { it.guest } ?: fail(404, "用户不存在")
        ctx.state.blocks += Rel(ctx.me.id, id)
        ctx.state.follows.removeAll(listOf(Rel(ctx.me.id, id), Rel(id, ctx.me.id)))
        Unit
    }
}

/** The counters of the `User` JSON for [u] that come from posts, likes, bookmarks, campaigns and check-ins. */
fun userCounts(state: State, u: UserRec, viewer: UserRec?): Map<String, Int> {
    val posts = state.docs.values.filter { !it.deleted && it.userId == u.id && (it.status != 1 || viewer?.id == u.id) }
    val given = { rels: Set<Rel> -> rels.count { it.user == u.id && state.docs[it.id]?.deleted == false } }
    return linkedMapOf(
        "enjoyedNum" to state.likes.count { r -> posts.any { it.id == r.id } }, "enjoyingNum" to given(state.likes),
        "bookmarkNum" to given(state.bookmarks), "documentNum" to posts.count { routineOf(state, it).isEmpty() },
        "activityNum" to joinedActivities(state, u).size, "bestDocumentNum" to posts.count { recommended(state, it) > 0 },
        "routineDocumentNum" to state.checkIns.count { it.userId == u.id },
        "activityDocumentNum" to posts.count { it.activityId in state.activities }
    )
}

private fun routineOf(s: State, d: DocRec) = s.videos[d.id]?.routineId.orEmpty()

private fun recommended(s: State, d: DocRec) = s.videos[d.id]?.recommendTime ?: 0

private fun userOf(ctx: Ctx, id: String): UserRec = ctx.state.users[id] ?: fail(404, "用户不存在")

/** Live posts [viewer] may see, newest first: under review only for the author, none by a user the viewer blocked. */
private fun visible(s: State, viewer: UserRec): List<DocRec> = s.docs.values.filter {
    !it.deleted && (it.status != 1 || it.userId == viewer.id) && Rel(viewer.id, it.userId) !in s.blocks
}.sortedWith(compareByDescending<DocRec> { it.createTime }.thenByDescending { it.id.toInt() })

private fun own(ctx: Ctx) = visible(ctx.state, ctx.me).filter { it.userId == ctx.me.id }

/** The visible posts [u] liked or bookmarked ([rels]), the latest first. */
private fun related(ctx: Ctx, rels: Set<Rel>, u: UserRec): List<DocRec> {
    val seen = visible(ctx.state, ctx.me).associateBy { it.id }
    return rels.filter { it.user == u.id }.reversed().mapNotNull { seen[it.id] }
}

private fun joinedActivities(s: State, u: UserRec): List<ActivityRec> = s.activities.values.filter { a ->
    Rel(u.id, a.id) in s.participations || s.docs.values.any { !it.deleted && it.userId == u.id && it.activityId == a.id }
}

/** The app's `document_id` cursor (the last item shown), else the offset. */
private fun <T> cursor(ctx: Ctx, all: List<T>, idOf: (T) -> String): Page<T> =
    page(all, ctx.int("offset", 0), ctx.int("size", 100), ctx.query("document_id"), idOf)

private fun feeds(ctx: Ctx, all: List<DocRec>): Map<String, Any?> {
    val p = page(all, ctx.int("offset", 0), ctx.int("size", 20))
    return linkedMapOf("feeds" to p.items.map { feed(ctx.state, it, ctx.me) }, "size" to p.size, "offset" to p.offset)
}

/** `UserSubFeeds`: posts outside routines in documentTab, routine posts per routine in routineTab. */
private fun subFeeds(ctx: Ctx, docs: List<DocRec>): Map<String, Any?> {
    val (inRoutines, plain) = docs.partition { routineOf(ctx.state, it).isNotEmpty() }
    val (labels, asked) = labels(ctx, inRoutines, { routineOf(ctx.state, it) }, { it.id }) { routineFeed(ctx.state, it, ctx.me) }
    val p = asked ?: cursor(ctx, plain, { it.id })
    val feeds = if (asked == null) p.items.map { feed(ctx.state, it, ctx.me) } else emptyList()
    return linkedMapOf(
        "documentTab" to linkedMapOf("feeds" to feeds, "num" to plain.size), "offset" to p.offset,
        "routineTab" to linkedMapOf("num" to inRoutines.size, "routines" to labels), "size" to p.size, "tracker" to ""
    )
}

/**
 * One `RoutineLabel` per routine of [posts]: the asked `{routine_id}` (> 0) gets its page at the cursor, the others
 * their first page. Also returns the asked page (null when no routine is asked: 0 or -1).
 */
private fun <T> labels(
    ctx: Ctx, posts: List<T>, routineOf: (T) -> String, idOf: (T) -> String, render: (T) -> Map<String, Any?>
): Pair<List<Map<String, Any?>>, Page<T>?> {
    val asked = ctx.params.getValue("routine_id").toIntOrNull() ?: fail(400, "routine_id 应为数字")
    var askedPage = if (asked > 0) Page<T>(emptyList(), 0, 0) else null
    val labels = posts.groupBy(routineOf).map { (id, list) ->
        val p = if (id.toInt() == asked) cursor(ctx, list, idOf).also { askedPage = it } else page(list, 0, ctx.int("size", 100))
        linkedMapOf("id" to id.toInt(), "num" to list.size, "title" to (ctx.state.routines[id]?.title ?: ""), "feeds" to p.items.map(render))
    }
    return labels to askedPage
}

private fun cover(s: State, d: DocRec): Map<String, Any>? {
    val file = { name: String -> if (name.isEmpty()) "" else "${s.baseUrl}files/$name" }
    val v = s.videos[d.id] ?: return (d.cover.ifEmpty { d.content.firstOrNull { it.pic.isNotEmpty() }?.pic.orEmpty() })
        .takeIf { it.isNotEmpty() }?.let { linkedMapOf("url" to file(it), "width" to 0, "height" to 0) }
    return linkedMapOf("url" to file(v.cover), "width" to v.width, "height" to v.height)
}

/** The app's `Feed` JSON (every key: Gson allocates it without a constructor). */
private fun feed(s: State, d: DocRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "id" to d.id, "title" to d.title, "cover" to cover(s, d), "user" to renderUser(s, s.users.getValue(d.userId), viewer),
    "type" to d.type, "enjoyed" to (Rel(viewer.id, d.id) in s.likes), "isBookmarked" to (Rel(viewer.id, d.id) in s.bookmarks),
    "enjoyedNum" to s.likes.count { it.id == d.id }, "description" to d.description, "link" to "", "participate" to false,
    "isDraft" to false, "channel" to "", "listTraceId" to "", "tracker" to "", "cover_gif" to null, "readNum" to d.readNum,
    "isSendLog" to false, "feedCover" to null, "activityTitle" to (s.activities[d.activityId]?.title ?: ""),
    "recommendTime" to recommended(s, d), "category" to "", "points" to 0
)

/** A routine post as the app's `RoutineFeedInfo` (`isBookmarked` an Int there). */
private fun routineFeed(s: State, d: DocRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "channel" to "", "comment" to firstComments(s, d.id, viewer, 0, 2), "cover" to cover(s, d), "cover_gif" to null,
    "createTime" to d.createTime,
    "enjoyed" to (Rel(viewer.id, d.id) in s.likes), "enjoyedNum" to s.likes.count { it.id == d.id }, "id" to d.id,
    "isBookmarked" to (if (Rel(viewer.id, d.id) in s.bookmarks) 1 else 0), "readNum" to d.readNum,
    "routineDays" to dayNumber(s, routineOf(s, d), d.userId, d.createTime),
    "shareId" to d.id, "shareUrl" to "${s.baseUrl}h5/share.html?id=${d.id}", "title" to d.title, "titlePrefix" to "",
    "tracker" to "", "type" to d.type, "status" to d.status, "activityTitle" to (s.activities[d.activityId]?.title ?: ""),
    "recommendTime" to recommended(s, d), "user" to renderUser(s, s.users.getValue(d.userId), viewer)
)
