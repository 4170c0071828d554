package backend

import com.google.gson.JsonObject
import java.io.File
import java.security.SecureRandom

/*
 * In-memory state of the stand-in backend. It starts from the seed file and changes only through requests or
 * through tests, which may read and change it directly (synchronize on the State while the server runs).
 */

/** A user as the server keeps it; the `User` JSON the app reads is rendered from it (renderUser). */
data class UserRec(
    var id: String = "",
    var shareId: String = "",
    var guest: Boolean = false,
    var phone: String = "",
    var nickName: String = "",
    var avatar: String = "",
    var signature: String = "",
    var gender: Int = 0,
    var type: Int = 0,
    var tag: String = "",
    var role: Int = 0,
    var stages: String = "",
    var dueDate: Int = 0,
    var babies: MutableList<Baby> = mutableListOf(),
    var newUser: Boolean = false,
    var banned: Boolean = false,
    /** Last `device-id` header of a guest, so activate from the same device gets the same guest back. */
    var deviceKey: String = "",
    // login and profile: the push device id, the last location "lon,lat" and its city code, the
    // ordered home tab ids the interests pick (empty = State.DEFAULT_TABS)
    var pushDeviceId: String = "",
    var location: String = "",
    var cityCode: String = "",
    var tabs: MutableList<String> = mutableListOf(),
    // home feed: points, the stages last shown as new
    var points: Int = 0,
    var ackStages: String = ""
) {
    /** The profile-complete rule: a nickname, a role, and a due date or a baby. */
    val profileComplete: Boolean get() = nickName.isNotBlank() && role != 0 && (dueDate > 0 || babies.isNotEmpty())
}

data class Baby(var gender: Int = 0, var nickName: String = "", var birth: Int = 0)

/** A login. appkey/appsecret stay fixed for its life; refresh replaces only [accessToken]. */
class Session(
    val userId: String,
    val appkey: String,
    val appsecret: String,
    val refreshToken: String,
    var accessToken: String,
    var expired: Boolean = false,
    var revoked: Boolean = false
) {
    val live: Boolean get() = !expired && !revoked
}

// Start: splash ads. [cover] names a file in stubs/backend/static; status 1 = running.
data class SplashAd(
    var id: Int = 0, var type: Int = 0, var relateId: String = "", var url: String = "", var title: String = "",
    var cover: String = "", var width: Int = 0, var height: Int = 0, var status: Int = 1
)

// Documents, comments and social actions (api-endpoints F, H, I): records and relations.
/** A post; type 2 rich text. [content] pics are file names served under `files/`. status 1 = under review. */
data class DocRec(
    var id: String = "", var userId: String = "", var type: Int = 2, var title: String = "", var description: String = "",
    var content: List<ContentItem> = emptyList(), var topics: List<TopicRec> = emptyList(), var activityId: String = "",
    var status: Int = 0, var createTime: Long = 0, var shareNum: Int = 0, var deleted: Boolean = false,
    // home feed: tag ids, the routine, when picked for 推荐 (s, 0 = not), reads
    var tags: List<String> = emptyList(), var routineId: String = "", var recommendTime: Long = 0, var readNum: Int = 0,
    // posting: the cover picked (a file name; empty for seed posts: their first picture)
    var cover: String = ""
)

data class ContentItem(var txt: String = "", var pic: String = "")

data class TopicRec(var id: String = "", var name: String = "")

/** A first-level comment ([parentId] empty) or a reply; [replyTo] the reply answered, [ts] its cursor (ms). */
data class CommentRec(
    var id: String = "", var docId: String = "", var userId: String = "", var text: String = "", var parentId: String = "",
    var replyTo: String = "", var createTime: Long = 0, var ts: Long = 0, var deleted: Boolean = false
)

data class ActivityRec(
    var id: String = "", var title: String = "", var description: String = "", var link: String = "",
    var startTime: Long = 0, var endTime: Long = 0
)

/** A relation of a user to a document, comment, user or activity [id]. */
data class Rel(val user: String = "", val id: String = "")

// Videos: the video part of a type 1 post, and the routine a check-in video belongs to.
/** Keyed by its post's id; [recommendTime] > 0 puts it in the recommend pool and among its routine's best. */
data class VideoRec(
    var id: String = "", var videoId: String = "", var cover: String = "", var width: Int = 0, var height: Int = 0,
    var routineId: String = "", var recommendTime: Long = 0
)

// Routines (api-endpoints J): a routine with its guide videos and medals; a check-in is a video post in a routine.
/** Open for check-ins from [startTime] to [endTime] (Unix seconds) unless [status] is 0; [color] tints its art. */
data class RoutineRec(
    var id: String = "", var title: String = "", var hostId: String = "", var hostIntro: String = "",
    var introSummary: String = "", var requirementSummary: String = "", var ruleSummary: String = "",
    var intro: String = "", var requirement: String = "", var rule: String = "", var startTime: Long = 0,
    var endTime: Long = 0, var status: Int = 1, var color: String = "#F5A623",
    var videos: List<GuideVideo> = emptyList(), var medals: List<Medal> = emptyList()
)

/** [type] 1 guide, 2 review. */
data class GuideVideo(var id: String = "", var title: String = "", var type: Int = 1)

/** Earned at [days] distinct check-in days in its routine. */
data class Medal(var id: String = "", var days: Int = 0)

/** A check-in: a video post by [userId] in routine [routineId]; [recommendTime] > 0 puts it among the best. */
data class CheckInRec(
    var id: String = "", var routineId: String = "", var userId: String = "", var title: String = "",
    var createTime: Long = 0, var recommendTime: Long = 0
)

// Messages: a system news item, sent to every user
data class SystemNewsRec(var id: String = "", var title: String = "", var createTime: Long = 0)

// App update: the current release; versions below minVersion must update
data class Release(var latestVersion: String = "", var minVersion: String = "", var url: String = "", var log: String = "")

// Quests and points: a ledger entry on epoch [day] ([reason] sign, view or register; [refId] the post viewed),
// and the goods points buy ([smallImage] names a file in stubs/backend/static)
data class PointRec(val userId: String = "", val amount: Int = 0, val reason: String = "", val refId: String = "", val day: Long = 0)

data class GoodsRec(
    var appItemId: String = "", var title: String = "", var credits: Int = 0, var smallImage: String = "", var url: String = ""
)

/** A viewer's "not interested": type 1 hides the post, 2 its author, 3 its first tag. */
data class NotInterest(val user: String, val docId: String, val type: Int)

/** A home tab or interest tag of group [group]; the `default_tab_*` ones are the fixed tabs. */
data class TagRec(var id: String = "", var name: String = "", var group: String = "")

class Seed(
    val users: List<UserRec> = emptyList(),
    // interests
    val tags: List<TagRec> = emptyList(),
    // Start
    val splashAds: List<SplashAd> = emptyList(),
    // videos
    val videos: List<VideoRec> = emptyList(),
    // documents, comments and social actions; campaigns
    val docs: List<DocRec> = emptyList(), val comments: List<CommentRec> = emptyList(),
    val activities: List<ActivityRec> = emptyList(), val likes: List<Rel> = emptyList(),
    val bookmarks: List<Rel> = emptyList(), val follows: List<Rel> = emptyList(),
    // routines and their check-ins
    val routines: List<RoutineRec> = emptyList(), val checkIns: List<CheckInRec> = emptyList(),
    // App update
    val release: Release = Release(),
    // Messages
    val systemNews: List<SystemNewsRec> = emptyList(),
    // Quests and points
    val goods: List<GoodsRec> = emptyList(),
    // posting: words a post may not hold
    val sensitiveWords: List<String> = emptyList()
)

class State {
    val users = linkedMapOf<String, UserRec>()
    val sessions = mutableListOf<Session>()
    /** The last code issued per phone by `vcode`; a login or bind with it consumes it. */
    val smsCodes = mutableMapOf<String, String>()
    // Start: the first running one is the app's splash ad
    val splashAds = mutableListOf<SplashAd>()
    // Sharing: share count per document id; who earned share points on which day (userId to epoch day)
    val shareNums = mutableMapOf<String, Int>()
    val sharePointDays = mutableListOf<Pair<String, Long>>()
    // App update and logs: the release; the log records as posted, one list per request
    var release = Release()
    val logRequests = mutableListOf<List<JsonObject>>()
    // the log files the app uploaded (UploadWorker), as their text
    val logFiles = mutableListOf<String>()
    var verifySignatures = true
    // documents, comments and social actions; [files] are served under `files/{name}`
    val docs = linkedMapOf<String, DocRec>()
    val comments = linkedMapOf<String, CommentRec>()
    val activities = linkedMapOf<String, ActivityRec>()
    val likes = mutableSetOf<Rel>()
    val bookmarks = mutableSetOf<Rel>()
    val commentLikes = mutableSetOf<Rel>()
    val follows = mutableSetOf<Rel>()
    val participations = mutableSetOf<Rel>()
    val files = mutableMapOf<String, ByteArray>()
    private var lastTs = 0L
    // videos
    val videos = linkedMapOf<String, VideoRec>()
    // routines and their check-ins
    val routines = linkedMapOf<String, RoutineRec>()
    val checkIns = mutableListOf<CheckInRec>()
    // Quests and points: the points ledger; who has the sign-in reminder on; who finished reading which post
    val points = mutableListOf<PointRec>()
    val signTips = mutableSetOf<String>()
    val readDone = mutableSetOf<Rel>()
    val goods = mutableListOf<GoodsRec>()
    // user center and profiles: who blocked whom (user -> blocked user id)
    val blocks = mutableSetOf<Rel>()
    // interests
    val tags = mutableListOf<TagRec>()
    // home feed: not-interested marks; [served] the recommend items already sent, per "userId/tab"
    val notInterested = mutableListOf<NotInterest>()
    val served = mutableMapOf<String, MutableSet<String>>()
    // Messages: the system news; the notifications read, as "userId|category|key" (MessageRoutes)
    val systemNews = mutableListOf<SystemNewsRec>()
    val readMarks = mutableSetOf<String>()
    // posting: words a post may not hold
    val sensitiveWords = mutableListOf<String>()
    var baseUrl = ""
    private var lastId = 1000
    private val random = SecureRandom()

    fun newId(): String = (++lastId).toString()

    fun addUser(u: UserRec): UserRec {
        if (u.id.isEmpty()) u.id = newId() else lastId = maxOf(lastId, u.id.toIntOrNull() ?: lastId)
        if (u.shareId.isEmpty()) u.shareId = "1" + u.id.padStart(7, '0')
        users[u.id] = u
        return u
    }

    /** Adds [c] with a new id and a cursor after every earlier one. */
    fun addComment(c: CommentRec): CommentRec {
        if (c.id.isEmpty()) c.id = newId() else lastId = maxOf(lastId, c.id.toIntOrNull() ?: lastId)
        lastTs = maxOf(lastTs + 1, c.ts, System.currentTimeMillis())
        c.ts = lastTs
        if (c.createTime == 0L) c.createTime = lastTs / 1000
        comments[c.id] = c
        return c
    }

    fun liveComments(docId: String): List<CommentRec> = comments.values.filter { it.docId == docId && !it.deleted }

    /** Records a check-in (what a video post with a routineId makes), now unless [CheckInRec.createTime] is set. */
    fun addCheckIn(c: CheckInRec): CheckInRec {
        if (c.id.isEmpty()) c.id = newId() else lastId = maxOf(lastId, c.id.toIntOrNull() ?: lastId)
        if (c.createTime == 0L) c.createTime = System.currentTimeMillis() / 1000
        checkIns += c
        return c
    }

    fun userByPhone(phone: String): UserRec? = users.values.firstOrNull { !it.guest && it.phone == phone }

    fun token(bytes: Int = 16): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun newSession(u: UserRec): Session = Session(u.id, token(8), token(), token(), token()).also { sessions += it }

    fun sessionByAccess(token: String): Session? = sessions.firstOrNull { it.accessToken == token }

    fun sessionByRefresh(token: String): Session? = sessions.firstOrNull { it.refreshToken == token }

    /** Makes the next request with these access tokens answer HTTP 401, so the app refreshes. */
    fun expireAccessTokens(userId: String? = null) =
        sessions.filter { userId == null || it.userId == userId }.forEach { it.expired = true }

    /** Makes requests and refreshes of these sessions answer HTTP 403, so the app logs out. */
    fun revokeSessions(userId: String) = sessions.filter { it.userId == userId }.forEach { it.revoked = true }

    fun issueSmsCode(phone: String): String = "%06d".format(random.nextInt(1_000_000)).also { smsCodes[phone] = it }

    /** True and consumed when [code] is the code last issued to [phone]. */
    fun takeSmsCode(phone: String, code: String): Boolean =
        (code.isNotEmpty() && smsCodes[phone] == code).also { if (it) smsCodes.remove(phone) }

    /**
     * The one-click-login SDK stand-in: token "phone:<11 digits>" stands for that phone; any other non-empty token
     * for "199" + 8 digits derived from its String.hashCode (the same token, the same phone).
     */
    fun phoneForOnePressToken(token: String): String {
        val named = token.removePrefix("phone:")
        if (token.startsWith("phone:") && PHONE.matches(named)) return named
        return "199" + "%08d".format(Math.floorMod(token.hashCode(), 100_000_000))
    }

    companion object {
        val PHONE = Regex("1\\d{10}")
        val DEFAULT_TABS = listOf("default_tab_2", "default_tab_1", "default_tab_3")

        fun load(path: String): State = State().apply {
            val seed = gson.fromJson(File(path).readText(), Seed::class.java)
            seed.users.forEach { addUser(it) }
            splashAds += seed.splashAds
            seed.docs.forEach { docs[it.id] = it; lastId = maxOf(lastId, it.id.toInt()) }
            seed.comments.forEach { addComment(it) }
            seed.activities.forEach { activities[it.id] = it }
            likes += seed.likes; bookmarks += seed.bookmarks; follows += seed.follows
            seed.videos.forEach { videos[it.id] = it }
            File(File(path).parentFile, "files").listFiles()?.forEach { files[it.name] = it.readBytes() }
            seed.routines.forEach { routines[it.id] = it; lastId = maxOf(lastId, it.id.toInt()) }
            seed.checkIns.forEach { addCheckIn(it) }
            release = seed.release
            goods += seed.goods
            tags += seed.tags
            systemNews += seed.systemNews
            sensitiveWords += seed.sensitiveWords
        }
    }
}
