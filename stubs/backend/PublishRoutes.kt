package backend

import java.time.Instant

/*
 * Posting (api-endpoints.md group G and #88): uploads kept in State.files and served back by url under `files/`,
 * the sensitive-word check, rich-text and video posts (into a campaign by activityId; a video with a routineId is a
 * check-in of its author; an ended campaign or routine takes none), and the campaign a post is composed for. A post
 * earns its author the points of the quests it completes (QuestRoutes).
 */

private const val RECOMMEND_POINTS = 50

fun Router.publishRoutes() {
    route("PUT", "file/upload_one", Access.REGISTERED) { ctx -> linkedMapOf("url" to fileUrl(ctx.state, store(ctx, "file", "png"))) }

    // data is the video id; the video is served as files/<id>.mp4
    route("PUT", "file/upload_video", Access.REGISTERED) { ctx -> store(ctx, "video", "mp4").removeSuffix(".mp4") }

    route("POST", "v1/content/sensitive") { ctx ->
        val hits = forbidden(ctx.state, ctx.json().str("text").orEmpty())
        linkedMapOf("status" to (if (hits.isEmpty()) 1 else 0), "forbiddenWords" to hits.joinToString(",").ifEmpty { null }, "tracker" to "")
    }

    route("POST", "v1/content/document", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        val content = body.getAsJsonArray("content")?.map { it.asJsonObject }.orEmpty()
            .map { ContentItem(it.str("txt").orEmpty(), fileName(ctx, it.str("pic"))) }
        val description = body.str("description").orEmpty()
        if (content.none { it.pic.isNotEmpty() }) fail(400, "请插入一张图片")
        val doc = DocRec(type = 2, title = title(ctx, body.str("title"), description + content.joinToString("") { it.txt }),
            description = description, content = content, cover = fileName(ctx, body.str("cover")).ifEmpty { content.first { it.pic.isNotEmpty() }.pic })
        posted(ctx, doc, body.str("activityId"), doc.cover)
    }

    route("POST", "v1/content/video", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        val videoId = body.str("videoId").orEmpty()
        if ("$videoId.mp4" !in ctx.state.files) fail(404, "视频不存在")
        val routine = body.str("routineId")?.let { id ->
            ctx.state.routines[id]?.takeIf { it.status != 0 && Instant.now().epochSecond in it.startTime..it.endTime } ?: fail(400, "打卡不存在或已结束")
        }
        val doc = DocRec(type = 1, title = title(ctx, body.str("title"), ""), cover = fileName(ctx, body.str("cover")), routineId = routine?.id.orEmpty())
        val result = posted(ctx, doc, body.str("activityId"), doc.cover)
        ctx.state.videos[doc.id] = VideoRec(doc.id, videoId, doc.cover, routineId = doc.routineId)
        routine?.let { ctx.state.addCheckIn(CheckInRec(doc.id, it.id, ctx.me.id, doc.title)) }
        result
    }

    route("GET", "v1/content/activity_base_info/{id}") { ctx ->
        linkedMapOf("activity" to ctx.state.activities[ctx.params.getValue("id")]?.let { renderActivity(ctx.state, it, ctx.me) })
    }
}

/** Keeps the multipart part [name] under a new file name with [ext]. */
private fun store(ctx: Ctx, name: String, ext: String): String {
    val boundary = ctx.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"').orEmpty()
    // ISO-8859-1 keeps one char per byte, so the part's bytes come back unchanged
    val raw = String(ctx.body, Charsets.ISO_8859_1)
    val part = raw.split("--$boundary").firstOrNull { boundary.isNotEmpty() && it.contains("name=\"$name\"") } ?: fail(400, "缺少文件 $name")
    val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
    if (bytes.isEmpty()) fail(400, "文件为空")
    return "${ctx.state.newId()}.$ext".also { ctx.state.files[it] = bytes }
}

private fun fileUrl(state: State, name: String) = "${state.baseUrl}files/$name"

/** The stored file an uploaded url names; "" for none; an url of no upload is refused. */
private fun fileName(ctx: Ctx, url: String?): String {
    if (url.isNullOrEmpty()) return ""
    return url.substringAfterLast("files/").takeIf { url.startsWith(ctx.state.baseUrl) && it in ctx.state.files } ?: fail(400, "图片未上传")
}

private fun forbidden(state: State, text: String) = state.sensitiveWords.filter { text.contains(it) }

/** A title is required; it and [text] must hold no sensitive word (body 419, the publish screen shows the message). */
private fun title(ctx: Ctx, title: String?, text: String): String {
    val t = title.orEmpty().trim()
    if (t.isEmpty()) fail(400, "请填写标题")
    val hits = forbidden(ctx.state, t + text)
    if (hits.isNotEmpty()) fail(419, "内容包含敏感词：" + hits.joinToString("、"))
    return t
}

/** Adds [doc] as the viewer's new post (into the campaign [activityId]) and gives the PostResult. */
private fun posted(ctx: Ctx, doc: DocRec, activityId: String?, cover: String): Map<String, Any> {
    if (!activityId.isNullOrEmpty()) {
        val act = ctx.state.activities[activityId] ?: fail(404, "活动不存在")
        if (act.endTime < Instant.now().epochSecond) fail(400, "活动已结束")
    }
    // the post's quests (first post, today's picture or video post, a check-in), credited before it is recorded
    val points = listOfNotNull(2, if (doc.type == 1) 9 else 10, 11.takeIf { doc.routineId.isNotEmpty() }).sumOf { award(ctx.state, ctx.me, it) }
    doc.id = ctx.state.newId()
    doc.userId = ctx.me.id
    doc.activityId = activityId.orEmpty()
    doc.createTime = Instant.now().epochSecond
    ctx.state.docs[doc.id] = doc
    return linkedMapOf("id" to doc.id.toInt(), "shareImage" to fileUrl(ctx.state, cover), "publishDocumentPoints" to points,
        "recommendPoints" to RECOMMEND_POINTS, "tracker" to "")
}
