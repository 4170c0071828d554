package backend

/*
 * Points and quests (api-endpoints.md group N): the points ledger, the daily sign-in and its streak, the
 * reminder switch, the quest list with each quest's state computed from what the user did, the reading and watching
 * reward with its daily caps, the credit guides and the goods a user's points reach. The amounts are the client's
 * (utils/ScoreManager.kt); the register reward is the stand-in's own.
 */

private const val SIGN_FIRST = 5 // the first day of a streak
private const val SIGN_CONTINUED = 10 // every further day
private const val VIEW_ROUND = 5 // per 30 s read or watched
private const val ARTICLE_CAP = 45 // a day's reading points
private const val VIDEO_CAP = 40 // a day's watching points
private const val REGISTER_POINTS = 100

fun today(): Long = System.currentTimeMillis() / 86_400_000

private fun Long.isOn(day: Long) = this / 86_400 == day // Unix seconds on that epoch day

/** A quest; [type] 1 newcomer (once), 4 challenge, 0 daily; [done] on a day. */
private class Quest(val id: Int, val name: String, val description: String, val points: Int, val type: Int, val done: (State, UserRec, Long) -> Boolean)

private val quests = listOf(
    Quest(3, "完善资料", "填写昵称、身份和宝宝信息", 100, 1) { _, u, _ -> u.profileComplete },
    Quest(2, "首次发布内容", "发布你的第一条内容", 50, 1) { s, u, _ -> s.docs.values.any { it.userId == u.id && !it.deleted } },
    Quest(10, "发布图文", "每天发布一篇图文", 50, 0) { s, u, d -> s.docs.values.any { it.userId == u.id && it.type == 2 && it.createTime.isOn(d) } },
    Quest(9, "发布视频", "每天发布一条视频", 50, 0) { s, u, d -> s.docs.values.any { it.userId == u.id && it.type == 1 && it.createTime.isOn(d) } },
    Quest(11, "参与打卡", "在打卡活动里发布视频", 50, 4) { s, u, d -> s.checkIns.any { it.userId == u.id && it.createTime.isOn(d) } },
    Quest(8, "浏览内容", "读文章每天最多${ARTICLE_CAP}、看视频每天最多${VIDEO_CAP}成长币", ARTICLE_CAP + VIDEO_CAP, 0) { s, u, d ->
        viewPoints(s, u.id, d, false) >= ARTICLE_CAP && viewPoints(s, u.id, d, true) >= VIDEO_CAP
    },
    Quest(12, "发表评论", "每天评论一次", 3, 0) { s, u, d -> s.comments.values.any { it.userId == u.id && it.createTime.isOn(d) } },
    Quest(13, "分享内容", "每天分享一次", 5, 0) { s, u, d -> (u.id to d) in s.sharePointDays },
    Quest(15, "收藏内容", "收藏喜欢的内容", 3, 0) { s, u, _ -> s.bookmarks.any { it.user == u.id } }
)

/** The guides (#94) of quests not done yet, plus the sign-in ones (6 first day, 7 streak) and 100 (read more). */
private val guideTexts = mapOf(3 to "完善资料领_POINTS_成长币", 2 to "发布内容领_POINTS_成长币", 12 to "发表评论_POINTS_成长币",
    6 to "今日签到领_POINTS_成长币", 7 to "连续签到领_POINTS_成长币", 100 to "浏览更多内容还可领_POINTS_成长币")

private fun isVideo(s: State, docId: String) = s.docs[docId]?.type == 1 || docId in s.videos

private fun viewPoints(s: State, userId: String, day: Long, video: Boolean) =
    s.points.filter { it.userId == userId && it.reason == "view" && it.day == day && isVideo(s, it.refId) == video }.sumOf { it.amount }

/** The user's sign-in days and the points each earned. */
private fun signIns(s: State, userId: String) = s.points.filter { it.userId == userId && it.reason == "sign" }.associate { it.day to it.amount }

private fun signPointsOn(signs: Map<Long, Int>, day: Long) = signs[day] ?: if (day - 1 in signs) SIGN_CONTINUED else SIGN_FIRST

/** The user's seeded balance ([UserRec.points]) plus what the ledger credited. */
fun totalPoints(s: State, u: UserRec) = u.points + s.points.filter { it.userId == u.id }.sumOf { it.amount }

/** The User fields from the ledger: points (today's attainable adds what is still open today) and reading time. */
fun userPoints(s: State, u: UserRec): Map<String, Any?> {
    val d = today()
    val daily = s.points.filter { it.userId == u.id && it.day == d }.sumOf { it.amount }
    val open = (if (d in signIns(s, u.id)) 0 else signPointsOn(signIns(s, u.id), d)) +
        ARTICLE_CAP - viewPoints(s, u.id, d, false) + VIDEO_CAP - viewPoints(s, u.id, d, true) +
        quests.filter { it.type != 1 && it.id != 8 && !it.done(s, u, d) }.sumOf { it.points }
    return mapOf("totalPoints" to totalPoints(s, u), "dailyPoints" to daily, "dailyTotalPoints" to daily + open,
        "documentDuration" to 30 * s.points.count { it.userId == u.id && it.reason == "view" })
}

/** Credits quest [questId]'s points when the user has not done it yet (today, for a daily one): call before recording it. */
fun award(s: State, u: UserRec, questId: Int): Int {
    val q = quests.first { it.id == questId }
    if (q.done(s, u, today())) return 0
    s.points += PointRec(u.id, q.points, "quest", questId.toString(), today())
    return q.points
}

/** A newly registered user's reward, credited once: the points, the first sign-in's points and the goods to collect. */
fun registerReward(s: State, u: UserRec): Map<String, Any?> {
    if (s.points.none { it.userId == u.id && it.reason == "register" }) s.points += PointRec(u.id, REGISTER_POINTS, "register", day = today())
    return mapOf("registerPoints" to REGISTER_POINTS, "signPoints" to SIGN_FIRST, "goods" to s.goods.map { renderGoods(s, it) })
}

private fun renderGoods(s: State, g: GoodsRec) = linkedMapOf("appItemId" to g.appItemId, "bannerImage" to "", "credits" to g.credits,
    "logo" to "", "smallImage" to "${s.baseUrl}static/${g.smallImage}", "title" to g.title, "url" to g.url)

fun Router.questRoutes() {
    route("GET", "v1/account/get_user_sign_info") { ctx ->
        val signs = signIns(ctx.state, ctx.me.id)
        val d = today()
        var streak = 0
        var day = if (d in signs) d else d - 1
        while (day in signs) { streak++; day-- }
        linkedMapOf(
            "yesterdayPoints" to (signs[d - 1] ?: 0), "todayPoints" to signPointsOn(signs, d), "tomorrowPoints" to SIGN_CONTINUED,
            "totalPoints" to totalPoints(ctx.state, ctx.me), "continuousPoints" to SIGN_CONTINUED,
            "enableSignTip" to (if (ctx.me.id in ctx.state.signTips) 1 else 0), "interruptedPoints" to SIGN_FIRST,
            "signButton" to (if (d in signs) 0 else 1), "signDays" to streak, "tracker" to "", "yesterdayHasSignedIn" to (d - 1 in signs)
        )
    }

    // Once a day: a second sign-in the same day earns nothing (result 0).
    route("POST", "v1/account/sign") { ctx ->
        val signs = signIns(ctx.state, ctx.me.id)
        val d = today()
        if (d in signs) return@route linkedMapOf("points" to 0, "result" to 0)
        ctx.state.points += PointRec(ctx.me.id, signPointsOn(signs, d), "sign", day = d)
        linkedMapOf("points" to signPointsOn(signs, d), "result" to 1)
    }

    route("POST", "v1/account/enable_sign_tip") { ctx ->
        if (ctx.required("enable") == "1") ctx.state.signTips += ctx.me.id else ctx.state.signTips -= ctx.me.id
        linkedMapOf("enableSignTip" to (if (ctx.me.id in ctx.state.signTips) 1 else 0))
    }

    route("GET", "v1/account/get_user_grow_up") { ctx ->
        val d = today()
        linkedMapOf("categories" to quests.map {
            linkedMapOf("id" to it.id, "name" to it.name, "description" to it.description, "points" to it.points,
                "hasDone" to (if (it.done(ctx.state, ctx.me, d)) 1 else 0), "type" to it.type)
        })
    }

    route("GET", "v1/account/get_user_credits_guide") { ctx ->
        val s = ctx.state
        val d = today()
        val signs = signIns(s, ctx.me.id)
        val guides = ctx.required("ids").split(",").mapNotNull { it.trim().toIntOrNull() }.mapNotNull { id ->
            val points = when (id) {
                6, 7 -> signPointsOn(signs, d).takeIf { d !in signs && (id == 7) == (d - 1 in signs) }
                100 -> (ARTICLE_CAP - viewPoints(s, ctx.me.id, d, false)).takeIf { it > 0 }
                else -> quests.firstOrNull { it.id == id && !it.done(s, ctx.me, d) }?.points
            }
            points?.let { linkedMapOf("id" to id, "points" to it, "text" to guideTexts.getValue(id)) }
        }
        linkedMapOf("categories" to guides, "tracker" to "")
    }

    route("GET", "v1/account/get_user_allow_goods") { ctx ->
        val remain = totalPoints(ctx.state, ctx.me)
        linkedMapOf("goods" to ctx.state.goods.filter { it.credits <= remain }.map { renderGoods(ctx.state, it) },
            "remainPoints" to remain, "tracker" to "")
    }

    // Reading (#75-#77): a post earns points per 30 s until the user finished it or the day's cap of its kind is met.
    route("GET", "v1/content/document/enter/{document_id}") { ctx ->
        val id = ctx.params.getValue("document_id")
        val video = isVideo(ctx.state, id)
        linkedMapOf("documentHasWatch" to (if (Rel(ctx.me.id, id) in ctx.state.readDone) 1 else 0),
            "watchingReachLimit" to (if (viewPoints(ctx.state, ctx.me.id, today(), video) >= if (video) VIDEO_CAP else ARTICLE_CAP) 1 else 0))
    }

    route("GET", "v1/content/document/watching/{document_id}") { ctx ->
        val id = ctx.params.getValue("document_id")
        val video = isVideo(ctx.state, id)
        val left = (if (video) VIDEO_CAP else ARTICLE_CAP) - viewPoints(ctx.state, ctx.me.id, today(), video)
        val points = if (Rel(ctx.me.id, id) in ctx.state.readDone) 0 else minOf(VIEW_ROUND, left).coerceAtLeast(0)
        if (points > 0) ctx.state.points += PointRec(ctx.me.id, points, "view", id, today())
        linkedMapOf("points" to points, "tracker" to "")
    }

    route("GET", "v1/content/document/watching_done/{document_id}") { ctx ->
        ctx.state.readDone += Rel(ctx.me.id, ctx.params.getValue("document_id"))
        linkedMapOf("points" to 0, "tracker" to "")
    }
}
