package backend

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.Base64
import javax.imageio.ImageIO

/*
 * Routine (check-in) endpoints (api-endpoints.md group J): routines, their check-in posts, and a user's calendar,
 * day count and medals, all computed from the check-ins in State. Days are dates in the JVM's time zone, as the
 * app's calendar reads them. Pictures are solid PNGs in the routine's colour, sent as data URLs Glide loads.
 */

fun Router.routineRoutes() {
    route("GET", "v1/discussion/routine_entrance") { ctx ->
        val entrances = ctx.state.routines.values.filter { it.status != 0 }.map { r ->
            val art = cover(r.color, 175, 80)
            linkedMapOf(
                "id" to r.id, "title" to r.title, "cover" to art, "routineUserNum" to recorderIds(ctx.state, r).size,
                "background" to art, "recorders" to recorderIds(ctx.state, r).take(4).map { routineUser(ctx.state, r, it) }
            )
        }
        linkedMapOf("routineEntrance" to entrances, "tracker" to "")
    }

    route("GET", "v1/discussion/routine_detail/{id}") { ctx ->
        val r = routine(ctx)
        val s = ctx.state
        val recorders = recorderIds(s, r)
        val host = s.users[r.hostId] ?: fail(404, "用户不存在")
        linkedMapOf(
            "id" to r.id, "background" to cover(r.color, 375, 200), "user" to routineUser(s, r, host.id),
            "hostIntro" to r.hostIntro, "hasRecord" to checkIns(s, r, ctx.me.id).size,
            "introSummary" to r.introSummary, "requirementSummary" to r.requirementSummary, "ruleSummary" to r.ruleSummary,
            "title" to r.title, "intro" to r.intro, "requirement" to r.requirement, "rule" to r.rule,
            "recorders" to recorders(s, r), "cover" to cover(r.color, 375, 200), "rewardPic" to cover(MEDAL_COLOR, 300, 300),
            "routineUserNum" to recorders.size, "routineVideoNum" to r.videos.size, "routineVideos" to routineVideos(s, r, ctx.me),
            "status" to r.status, "tracker" to "", "shareUrl" to "${s.baseUrl}h5/routineShare.html?routineId=${r.id}"
        )
    }

    route("GET", "v1/content/document/routine_new/{routine_id}") { ctx ->
        feeds(ctx, checkIns(ctx.state, routine(ctx)).sortedByDescending { it.createTime })
    }

    route("GET", "v1/content/document/routine_best/{routine_id}") { ctx ->
        feeds(ctx, checkIns(ctx.state, routine(ctx)).filter { it.recommendTime > 0 }.sortedByDescending { it.recommendTime })
    }

    route("GET", "v1/content/document/routine_achievement/{routine_id}") { ctx ->
        feeds(ctx, checkIns(ctx.state, routine(ctx), ctx.me.id).sortedByDescending { it.createTime })
    }

    route("GET", "v1/discussion/routine_result/{routine_id}") { ctx ->
        val r = routine(ctx)
        val days = checkInDays(ctx.state, r, ctx.me.id)
        val month = YearMonth.now(ZONE)
        linkedMapOf(
            "title" to r.title, "calendar" to calendar(ctx.state, r, ctx.me.id, month),
            "diplomas" to r.medals.map {
                val earned = days.size >= it.days
                linkedMapOf(
                    "failPic" to cover(GREY, 300, 300), "id" to it.id, "pic" to cover(MEDAL_COLOR, 300, 300),
                    "status" to (if (earned) 1 else 0), "thumbnail" to cover(if (earned) MEDAL_COLOR else GREY, 72, 72)
                )
            },
            "totalNum" to days.size, "currentMonth" to month.toString(), "tracker" to ""
        )
    }

    route("GET", "v1/discussion/routine_calendar/{routine_id}") { ctx ->
        val month = try { YearMonth.parse(ctx.required("date")) } catch (e: Exception) { fail(400, "日期格式应为 YYYY-MM") }
        calendar(ctx.state, routine(ctx), ctx.me.id, month)
    }
}

private val ZONE: ZoneId get() = ZoneId.systemDefault()
private const val MEDAL_COLOR = "#E8B730"
private const val GREY = "#BDBDBD"

private fun day(seconds: Long): LocalDate = Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate()

private fun routine(ctx: Ctx): RoutineRec =
    ctx.state.routines[ctx.params["id"] ?: ctx.params["routine_id"]] ?: fail(404, "打卡不存在")

/** The routine's check-ins, or only [userId]'s. */
private fun checkIns(s: State, r: RoutineRec, userId: String? = null): List<CheckInRec> =
    s.checkIns.filter { it.routineId == r.id && (userId == null || it.userId == userId) }

private fun checkInDays(s: State, r: RoutineRec, userId: String): Set<LocalDate> =
    checkIns(s, r, userId).map { day(it.createTime) }.toSet()

/** Users who checked in, the latest first. */
private fun recorderIds(s: State, r: RoutineRec): List<String> =
    checkIns(s, r).sortedByDescending { it.createTime }.map { it.userId }.distinct()

/** The latest five users who checked in, as `Recorder`s. */
fun recorders(s: State, r: RoutineRec): List<Map<String, Any?>> =
    recorderIds(s, r).take(5).map { id -> routineUser(s, r, id).filterKeys { it !in setOf("rank", "shareId", "totalDays") } }

/** The routine's guide and review videos (`RoutineVideo`), by its host. */
fun routineVideos(s: State, r: RoutineRec, viewer: UserRec): List<Map<String, Any?>> = r.videos.map {
    linkedMapOf("cover" to cover(r.color, 160, 90), "id" to it.id, "title" to it.title, "url" to "",
        "user" to renderUser(s, s.users.getValue(r.hostId), viewer), "type" to it.type)
}

/** [userId]'s check-in days in routine [routineId] up to the day of [time] (s): a post's day number there (0 outside one). */
fun dayNumber(s: State, routineId: String, userId: String, time: Long): Int =
    s.routines[routineId]?.let { r -> checkInDays(s, r, userId).count { it <= day(time) } } ?: 0

/**
 * Day i+1 of [month]: 2 checked in, 1 still to check in (today or later inside the routine's window), else 0.
 * prev/next: the adjacent month when it overlaps the window or holds a check-in, else null.
 */
private fun calendar(s: State, r: RoutineRec, userId: String, month: YearMonth): Map<String, Any?> {
    val done = checkInDays(s, r, userId)
    val today = LocalDate.now(ZONE)
    val window = day(r.startTime)..day(r.endTime)
    fun shown(m: YearMonth) = (m.atDay(1) <= window.endInclusive && m.atEndOfMonth() >= window.start) ||
        done.any { YearMonth.from(it) == m }
    return linkedMapOf(
        "currentDay" to (if (month == YearMonth.from(today)) today.dayOfMonth - 1 else -1),
        "next" to month.plusMonths(1).takeIf(::shown)?.toString(),
        "prev" to month.minusMonths(1).takeIf(::shown)?.toString(),
        "routineDays" to (1..month.lengthOfMonth()).map { month.atDay(it) }.map {
            when {
                it in done -> 2
                it >= today && it in window && r.status != 0 -> 1
                else -> 0
            }
        }
    )
}

private fun feeds(ctx: Ctx, posts: List<CheckInRec>): Map<String, Any?> {
    val p = page(posts, ctx.int("offset", 0), ctx.int("size", 20))
    return linkedMapOf("feeds" to p.items.map { feedInfo(ctx, it) }, "size" to p.size, "offset" to p.offset)
}

/**
 * RoutineFeedInfo: the post with the author's day count in the routine on the post's day; its likes, bookmarks,
 * comments (the latest two) and reads are those of the post with the check-in's id.
 */
fun feedInfo(ctx: Ctx, c: CheckInRec): Map<String, Any?> {
    val s = ctx.state
    val r = s.routines.getValue(c.routineId)
    val nth = dayNumber(s, r.id, c.userId, c.createTime)
    return linkedMapOf(
        "channel" to "", "comment" to firstComments(s, c.id, ctx.me, 0, 2), "cover" to cover(r.color, 320, 180),
        "cover_gif" to null, "createTime" to c.createTime, "enjoyed" to (Rel(ctx.me.id, c.id) in s.likes),
        "enjoyedNum" to s.likes.count { it.id == c.id }, "id" to c.id, "isBookmarked" to (if (Rel(ctx.me.id, c.id) in s.bookmarks) 1 else 0),
        "readNum" to (s.docs[c.id]?.readNum ?: 0), "routineDays" to nth, "shareId" to c.id,
        "shareUrl" to "${s.baseUrl}h5/videoShare.html?docId=${c.id}", "title" to c.title, "titlePrefix" to "第${nth}天",
        "tracker" to "", "type" to 1, "status" to 0, "activityTitle" to "", "recommendTime" to c.recommendTime,
        "user" to renderUser(s, s.users.getValue(c.userId), ctx.me)
    )
}

/** RoutineUser for [userId] in [r]: totalDays its check-in days, rank its place by them. */
private fun routineUser(s: State, r: RoutineRec, userId: String): Map<String, Any?> {
    val u = s.users.getValue(userId)
    val days = checkInDays(s, r, userId).size
    return linkedMapOf(
        "id" to u.id, "avatar" to u.avatar, "city" to "", "nickName" to u.nickName, "province" to "",
        "rank" to recorderIds(s, r).count { checkInDays(s, r, it).size > days } + 1, "relation" to 0,
        "shareId" to u.shareId, "signature" to u.signature, "totalDays" to days, "type" to u.type
    )
}

/** A Cover of a solid [color] picture of [w]×[h]. */
private fun cover(color: String, w: Int, h: Int): Map<String, Any> {
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    img.setRGB(0, 0, w, h, IntArray(w * h) { Integer.parseInt(color.removePrefix("#"), 16) }, 0, w)
    val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    return linkedMapOf("url" to "data:image/png;base64," + Base64.getEncoder().encodeToString(png), "width" to w, "height" to h)
}
