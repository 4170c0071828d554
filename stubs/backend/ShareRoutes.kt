package backend

/*
 * Sharing endpoints (api-endpoints.md #31, #92): a finished share of a document counts and earns points (quest 13);
 * a user's share card image (the avatar, or the placeholder card static/user-card.png without one).
 */

private const val SHARE_POINTS = 5
private const val SHARE_POINTS_PER_DAY = 3

fun Router.shareRoutes() {
    // Every share counts; only the first SHARE_POINTS_PER_DAY of a user's day earn points.
    route("GET", "v1/content/document/share/{document_id}") { ctx ->
        val id = ctx.params.getValue("document_id")
        ctx.state.shareNums[id] = (ctx.state.shareNums[id] ?: 0) + 1
        val day = ctx.me.id to System.currentTimeMillis() / 86_400_000
        val earns = ctx.state.sharePointDays.count { it == day } < SHARE_POINTS_PER_DAY
        if (earns) {
            ctx.state.sharePointDays += day
            ctx.state.points += PointRec(ctx.me.id, SHARE_POINTS, "share", id, day.second) // into the points ledger
        }
        mapOf("points" to if (earns) SHARE_POINTS else 0, "result" to 1, "tracker" to "")
    }

    route("GET", "v1/content/card/{id}") { ctx ->
        val u = ctx.state.users[ctx.params.getValue("id")] ?: fail(404, "用户不存在")
        mapOf("shareImage" to u.avatar.ifEmpty { "${ctx.state.baseUrl}static/user-card.png" }, "tracker" to "")
    }
}
