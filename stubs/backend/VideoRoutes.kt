package backend

/*
 * Watching videos (api-endpoints.md #56 getVideoExpList), with the social actions and comments the video page makes
 * (groups H and I; the same routes serve rich-text posts). A video is a type 1 post (DocRec) with its VideoRec.
 */

fun Router.videoRoutes() {
    // {id} is the anchor: initial = the anchor and the videos after it, loadmore = after it (else after offset),
    // refresh = the ones before it, in list order.
    route("GET", "v1/content/video/{id}") { ctx ->
        val anchor = ctx.params.getValue("id")
        val all = videoList(ctx, ctx.int("list", 0), ctx.query("userId").orEmpty(), ctx.query("routineId").orEmpty())
        val size = ctx.int("size", 50).coerceAtLeast(1)
        val at = all.indexOfFirst { it.id == anchor }
        val (items, offset) = when (ctx.query("action")) {
            "loadmore" -> page(all, ctx.int("offset", 0), size, anchor) { it.id }.let { it.items to it.offset }
            "refresh" -> (if (at > 0) all.subList(maxOf(0, at - size), at) else emptyList()) to maxOf(at, 0)
            else -> {
                val first = videoDoc(ctx, anchor) ?: fail(404, "视频不存在")
                page(all, 0, size - 1, anchor) { it.id }.let { listOf(first) + it.items to it.offset }
            }
        }
        linkedMapOf("video" to items.map { renderVideo(ctx.state, it, ctx.me) }, "offset" to offset, "size" to items.size)
    }
}

/** The ordered videos of list type [list] (VideoListType) as the viewer may see them. */
private fun videoList(ctx: Ctx, list: Int, userId: String, routineId: String): List<DocRec> {
    val s = ctx.state
    val me = ctx.me.id
    val all = s.videos.keys.mapNotNull { videoDoc(ctx, it) }.sortedByDescending { it.createTime }
    fun related(rels: Set<Rel>) = rels.filter { it.user == userId }.reversed().mapNotNull { r -> all.firstOrNull { it.id == r.id } }
    fun rec(d: DocRec) = s.videos.getValue(d.id).recommendTime
    val inRoutine = all.filter { routineId.isNotEmpty() && s.videos.getValue(it.id).routineId == routineId }
    return when (list) {
        1 -> all.filter { it.userId == userId }
        2 -> related(s.likes)
        3 -> related(s.bookmarks)
        4 -> all.filter { Rel(me, it.userId) in s.follows }
        5 -> inRoutine.filter { rec(it) > 0 }.sortedByDescending { rec(it) }
        6 -> inRoutine
        7 -> inRoutine.filter { it.userId == me }
        8 -> all.filter { rec(it) > 0 }.sortedByDescending { rec(it) }
        else -> all
    }
}

/** A live video post: not deleted, under review only for its author. */
private fun videoDoc(ctx: Ctx, id: String): DocRec? =
    ctx.state.docs[id]?.takeIf { it.type == 1 && id in ctx.state.videos && !it.deleted && (it.status != 1 || it.userId == ctx.me.id) }

private fun renderVideo(s: State, d: DocRec, viewer: UserRec): Map<String, Any?> {
    val v = s.videos.getValue(d.id)
    val act = s.activities[d.activityId]
    return linkedMapOf(
        "id" to d.id, "user" to renderUser(s, s.users.getValue(d.userId), viewer), "title" to d.title, "topics" to d.topics,
        "createTime" to d.createTime, "bookmarkedNum" to s.bookmarks.count { it.id == d.id },
        "commentNum" to s.liveComments(d.id).size, "description" to d.description, "videoId" to v.videoId,
        "url" to "${s.baseUrl}files/${v.videoId}.mp4",
        "cover" to linkedMapOf("url" to (if (v.cover.isEmpty()) "" else "${s.baseUrl}files/${v.cover}"), "width" to v.width, "height" to v.height),
        "isBookmarked" to (Rel(viewer.id, d.id) in s.bookmarks), "shareUrl" to "${s.baseUrl}h5/share.html?id=${d.id}",
        "shareNum" to d.shareNum, "enjoyed" to (Rel(viewer.id, d.id) in s.likes), "enjoyedNum" to s.likes.count { it.id == d.id },
        "channel" to "", "listTraceId" to "", "tracker" to "", "shareId" to d.id,
        "activity" to act?.let {
            linkedMapOf(
                "id" to it.id, "cover" to null, "link" to it.link, "title" to it.title, "description" to it.description,
                "startTime" to it.startTime, "endTime" to it.endTime, "participate" to (Rel(viewer.id, it.id) in s.participations),
                "listTraceId" to "", "channel" to "", "tracker" to "", "activityEnd" to (it.endTime * 1000 < System.currentTimeMillis()),
                "hasValidDoc" to s.docs.values.any { o -> o.activityId == it.id && o.userId == viewer.id && !o.deleted }
            )
        },
        "routineDays" to dayNumber(s, v.routineId, d.userId, d.createTime),
        "routineDetail" to s.routines[v.routineId]?.let { renderRoutine(s, it, viewer) }, "status" to d.status
    )
}

/** The routine's RoutineDetailInfo as a video carries it (the video page reads its id and title). */
private fun renderRoutine(s: State, r: RoutineRec, viewer: UserRec): Map<String, Any?> {
    val host = s.users.getValue(r.hostId)
    val ids = s.videos.values.filter { it.routineId == r.id && s.docs[it.id]?.deleted == false }.map { s.docs.getValue(it.id).userId }
    return linkedMapOf(
        "id" to r.id, "background" to null, "hostIntro" to "", "hasRecord" to 0, "title" to r.title,
        "user" to linkedMapOf(
            "id" to host.id, "avatar" to host.avatar, "city" to "", "nickName" to host.nickName, "province" to "",
            "rank" to 0, "relation" to 0, "shareId" to host.shareId, "signature" to host.signature, "totalDays" to 0, "type" to host.type
        ),
        "introSummary" to r.introSummary, "requirementSummary" to r.requirementSummary, "ruleSummary" to r.ruleSummary,
        "intro" to "", "requirement" to "", "rule" to "", "recorders" to recorders(s, r), "cover" to null, "rewardPic" to null,
        "routineUserNum" to ids.distinct().size, "routineVideoNum" to ids.size, "routineVideos" to routineVideos(s, r, viewer),
        "status" to r.status, "tracker" to "", "shareUrl" to "${s.baseUrl}h5/routineShare.html?id=${r.id}"
    )
}
