package backend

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
    // home feed: the ordered home tab ids (empty = State.DEFAULT_TABS), points, the stages last shown as new
    var tabs: MutableList<String> = mutableListOf(),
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

// Home feed, tabs, follows and campaigns (C1–C6)
/** A post: type 1 video, 2 rich text; [tags] its tag ids; [recommendTime] when picked for 推荐 (s, 0 = not). */
data class DocRec(
    var id: String = "", var userId: String = "", var type: Int = 2, var title: String = "", var description: String = "",
    var tags: List<String> = emptyList(), var activityId: String = "", var routineId: String = "", var status: Int = 0,
    var createTime: Long = 0, var recommendTime: Long = 0, var readNum: Int = 0, var deleted: Boolean = false
)

/** A campaign; its page is [link]. Times in Unix seconds. */
data class ActivityRec(
    var id: String = "", var title: String = "", var description: String = "", var link: String = "",
    var startTime: Long = 0, var endTime: Long = 0
)

/** A relation of a user to a document, user or activity [id]. */
data class Rel(val user: String = "", val id: String = "")

/** A home tab or interest tag of group [group]; the `default_tab_*` ones are the fixed tabs. */
data class TagRec(var id: String = "", var name: String = "", var group: String = "")

data class RoutineRec(var id: String = "", var title: String = "", var startTime: Long = 0, var endTime: Long = 0)

/** A viewer's "not interested": type 1 hides the post, 2 its author, 3 its first tag. */
data class NotInterest(val user: String, val docId: String, val type: Int)

class Seed(
    val users: List<UserRec> = emptyList(),
    // home feed
    val tags: List<TagRec> = emptyList(), val docs: List<DocRec> = emptyList(),
    val activities: List<ActivityRec> = emptyList(), val routines: List<RoutineRec> = emptyList(),
    val likes: List<Rel> = emptyList(), val follows: List<Rel> = emptyList()
)

class State {
    val users = linkedMapOf<String, UserRec>()
    val sessions = mutableListOf<Session>()
    /** The last code issued per phone by `vcode`; a login or bind with it consumes it. */
    val smsCodes = mutableMapOf<String, String>()
    var verifySignatures = true
    // home feed; [served] the recommend items already sent, per "userId/tab"
    val tags = mutableListOf<TagRec>()
    val docs = linkedMapOf<String, DocRec>()
    val activities = linkedMapOf<String, ActivityRec>()
    val routines = mutableListOf<RoutineRec>()
    val likes = mutableSetOf<Rel>()
    val bookmarks = mutableSetOf<Rel>()
    val follows = mutableSetOf<Rel>()
    val participations = mutableSetOf<Rel>()
    val notInterested = mutableListOf<NotInterest>()
    val served = mutableMapOf<String, MutableSet<String>>()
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
            tags += seed.tags; routines += seed.routines; likes += seed.likes; follows += seed.follows
            seed.docs.forEach { docs[it.id] = it; lastId = maxOf(lastId, it.id.toInt()) }
            seed.activities.forEach { activities[it.id] = it }
        }
    }
}
