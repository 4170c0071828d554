package backend

/*
 * Home page endpoints (api-endpoints.md #5, #6, #8, #10, #27, #37, #45, #52, #53, #59, #68, #72, #86, #95): tabs and tags, the feeds
 * with their paging, recommended users, campaigns, the header's trending word, points and stages, and "not interested".
 */

private const val RECOMMEND = "default_tab_1"
private const val FOLLOW = "default_tab_2"

fun Router.homeRoutes() {
    route("GET", "v1/account/tab/") { ctx -> linkedMapOf("categories" to tabs(ctx.state, ctx.me), "subTabList" to emptyList<Any>()) }

    route("GET", "v1/account/category") { ctx -> linkedMapOf("categories" to tabs(ctx.state, ctx.me), "subTabList" to emptyList<Any>()) }

    // Every group, with only the tags the viewer has not chosen (a group may be left empty).
    route("GET", "v1/account/category/unselected") { ctx ->
        val chosen = tabIds(ctx.me)
        val groups = ctx.state.tags.groupBy { it.group }.map { (group, tags) ->
            linkedMapOf("tagname" to group, "values" to tags.filter { it.id !in chosen }.map { tagJson(it) })
        }
        linkedMapOf("categories" to groups)
    }

    route("GET", "v1/content/document/") { ctx ->
        val tab = ctx.query("tab").orEmpty()
        val size = ctx.int("size", 20)
        val docId = ctx.query("documentId").orEmpty()
        val pool = pool(ctx.state, ctx.me, tab)
        val served = ctx.state.served.getOrPut("${ctx.me.id}/$tab") { mutableSetOf() }
        val items = when {
            ctx.query("action") == "loadmore" -> page(pool, ctx.int("offset", 0), size, docId) { it.id }.items
            tab == FOLLOW || docId == "-1" -> { served.clear(); pool.take(size) }
            // a refresh with items shown: those not yet sent, newer than everything sent
            else -> pool.filter { it.id in served }.maxOfOrNull { it.time }.let { newest ->
                pool.filter { it.id !in served && (newest == null || it.time > newest) }.take(size)
            }
        }
        served += items.map { it.id }
        val end = items.lastOrNull()?.let { last -> pool.indexOfFirst { it.id == last.id } + 1 } ?: ctx.int("offset", 0)
        linkedMapOf("feeds" to items.map { it.render() }, "size" to items.size, "offset" to end)
    }

    // Registered users the viewer does not follow, with three or more posts; a refresh wraps around ("换一批").
    route("GET", "v1/content/rec_user") { ctx ->
        val st = ctx.state
        val me = ctx.me
        val candidates = st.users.values.filter {
            !it.guest && !it.banned && it.id != me.id && Rel(me.id, it.id) !in st.follows && visibleDocs(st, me, it.id).size >= 3
        }.sortedWith(compareByDescending<UserRec> { u -> st.follows.count { it.id == u.id } }.thenBy { it.id })
        val size = ctx.int("size", 10)
        val offset = ctx.int("offset", 0)
        val picked = if (ctx.query("action") == "loadmore") page(candidates, offset, size).items
        else if (candidates.isEmpty()) emptyList()
        else List(minOf(size, candidates.size)) { candidates[(offset + it) % candidates.size] }
        val users = picked.map { u ->
            linkedMapOf("user" to renderUser(st, u, me), "documents" to visibleDocs(st, me, u.id).take(3).map { d ->
                linkedMapOf("id" to d.id, "cover" to null, "enjoyedNum" to st.likes.count { it.id == d.id }, "type" to d.type,
                    "enjoyed" to (Rel(me.id, d.id) in st.likes))
            })
        }
        linkedMapOf("feeds" to users, "size" to users.size, "offset" to offset + users.size)
    }

    route("GET", "v1/content/is_follow") { ctx -> linkedMapOf("hasFollow" to ctx.state.follows.any { it.user == ctx.me.id }) }

    // Running campaigns first, then by start, newest first.
    route("GET", "v1/content/activity") { ctx ->
        val now = System.currentTimeMillis() / 1000
        val all = ctx.state.activities.values.sortedWith(compareBy<ActivityRec> { it.endTime < now }.thenByDescending { it.startTime })
        val p = page(all, ctx.int("offset", 0), ctx.int("size", 20))
        linkedMapOf("feeds" to p.items.map { activityJson(ctx.state, it, ctx.me) }, "activities" to emptyList<Any>(),
            "offset" to p.offset, "size" to p.size)
    }

    route("POST", "v1/content/not_interest") { ctx ->
        val body = ctx.json()
        val doc = ctx.state.docs[body.str("id")] ?: fail(404, "内容不存在")
        ctx.state.notInterested += NotInterest(ctx.me.id, doc.id, body.str("type")?.toIntOrNull()?.takeIf { it in 1..3 } ?: 1)
        Unit
    }

    // Tag names ranked by the reads of the posts carrying them.
    route("GET", "v1/search/freq") { ctx ->
        val reads = ctx.state.docs.values.filter { !it.deleted }.flatMap { d -> d.tags.map { it to d.readNum } }
            .groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
        val words = reads.entries.sortedByDescending { it.value }.mapNotNull { e -> ctx.state.tags.firstOrNull { it.id == e.key }?.name }
        linkedMapOf("placeholder" to words.firstOrNull().orEmpty(), "queries" to words, "size" to words.size)
    }

    route("GET", "v1/account/get_user_points") { ctx ->
        val total = totalPoints(ctx.state, ctx.me)
        linkedMapOf("remainPoints" to total, "totalPoints" to total, "tracker" to "", "underwayPoints" to 0)
    }

    // The viewer's stages; those not yet shown come as new once.
    route("GET", "v1/content/stages") { ctx ->
        val me = ctx.me
        fun split(s: String) = s.split("、", ",").map { it.trim() }.filter { it.isNotEmpty() }
        val stages = split(me.stages)
        val fresh = stages - split(me.ackStages).toSet()
        me.ackStages = me.stages
        linkedMapOf("stages" to stages, "is_new_stage" to fresh.isNotEmpty(), "new_stages" to fresh)
    }
}

private fun tabIds(u: UserRec): List<String> = u.tabs.ifEmpty { State.DEFAULT_TABS }

private fun tagJson(t: TagRec) = linkedMapOf("id" to t.id, "name" to t.name, "tagName" to t.group)

private fun tabs(st: State, u: UserRec) = tabIds(u).mapNotNull { id -> st.tags.firstOrNull { it.id == id } }.map {
    linkedMapOf("id" to it.id, "name" to it.name, "url" to "", "isEnable" to false, "tagName" to it.group, "dataId" to -1,
        "expType" to "ALL", "userTag" to "")
}

/** A feed entry: a post or a campaign card, with the time it ranks by. */
private class Item(val id: String, val time: Long, val render: () -> Map<String, Any?>)

/** The posts [viewer] may see, newest first (of [author] only when given): none by a user the viewer blocked. */
private fun visibleDocs(st: State, viewer: UserRec, author: String? = null): List<DocRec> {
    val hidden = st.notInterested.filter { it.user == viewer.id }
    return st.docs.values.filter { d ->
        !d.deleted && (d.status == 0 || d.userId == viewer.id) && (author == null || d.userId == author) &&
            Rel(viewer.id, d.userId) !in st.blocks && hidden.none { n ->
            when (n.type) {
                2 -> st.docs[n.docId]?.userId == d.userId
                3 -> st.docs[n.docId]?.tags?.firstOrNull()?.let { it in d.tags } == true
                else -> n.docId == d.id
            }
        }
    }.sortedByDescending { it.createTime }
}

/** 推荐: picked posts by pick time, then the other posts and running campaign cards by time; 关注: followees' posts; else the tag's posts. */
private fun pool(st: State, viewer: UserRec, tab: String): List<Item> {
    val docs = visibleDocs(st, viewer)
    fun item(d: DocRec, time: Long = d.createTime) = Item(d.id, time) { feedJson(st, d, viewer) }
    return when (tab) {
        RECOMMEND -> {
            val now = System.currentTimeMillis() / 1000
            val cards = st.activities.values.filter { now in it.startTime..it.endTime }.map { a -> Item(a.id, a.startTime) { cardJson(st, a, viewer) } }
            docs.filter { it.recommendTime > 0 }.sortedByDescending { it.recommendTime }.map { item(it, it.recommendTime) } +
                (docs.filter { it.recommendTime == 0L }.map { item(it) } + cards).sortedByDescending { it.time }
        }
        FOLLOW -> docs.filter { Rel(viewer.id, it.userId) in st.follows }.map { item(it) }
        else -> docs.filter { tab in it.tags }.map { item(it) }
    }
}

private fun feedJson(st: State, d: DocRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "id" to d.id, "title" to d.title, "cover" to null, "user" to renderUser(st, st.users.getValue(d.userId), viewer), "type" to d.type,
    "enjoyed" to (Rel(viewer.id, d.id) in st.likes), "isBookmarked" to (Rel(viewer.id, d.id) in st.bookmarks),
    "enjoyedNum" to st.likes.count { it.id == d.id }, "description" to d.description, "link" to "", "participate" to false,
    "isDraft" to false, "channel" to "", "listTraceId" to "", "tracker" to "", "cover_gif" to null, "readNum" to d.readNum,
    "isSendLog" to false, "feedCover" to null, "activityTitle" to (st.activities[d.activityId]?.title ?: ""),
    "recommendTime" to d.recommendTime, "category" to (st.tags.firstOrNull { it.id == d.tags.firstOrNull() }?.name ?: ""), "points" to 0
)

private fun cardJson(st: State, a: ActivityRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "id" to a.id, "title" to a.title, "cover" to null, "user" to emptyMap<String, Any>(), "type" to 3, "enjoyed" to false,
    "isBookmarked" to false, "enjoyedNum" to 0, "description" to a.description, "link" to a.link,
    "participate" to (Rel(viewer.id, a.id) in st.participations), "isDraft" to false, "channel" to "", "listTraceId" to "",
    "tracker" to "", "cover_gif" to null, "readNum" to 0, "isSendLog" to false, "feedCover" to null, "activityTitle" to a.title,
    "recommendTime" to 0, "category" to "", "points" to 0
)

private fun activityJson(st: State, a: ActivityRec, viewer: UserRec): Map<String, Any?> = linkedMapOf(
    "id" to a.id, "cover" to null, "link" to a.link, "title" to a.title, "description" to a.description,
    "startTime" to a.startTime, "endTime" to a.endTime, "participate" to (Rel(viewer.id, a.id) in st.participations),
    "listTraceId" to "", "channel" to "", "tracker" to "", "activityEnd" to (a.endTime < System.currentTimeMillis() / 1000),
    "hasValidDoc" to st.docs.values.any { it.activityId == a.id && it.userId == viewer.id && !it.deleted }
)
