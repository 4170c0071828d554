package backend

/*
 * Campaign endpoints (api-endpoints.md group L): joining a campaign from its web page (JS bridge joinActivity).
 */

fun Router.activityRoutes() {
    // Idempotent; only for the viewer, and only while the campaign runs.
    route("POST", "v1/relation/participate") { ctx ->
        val body = ctx.json()
        if (body.str("id") != ctx.me.id) fail(400, "只能为自己报名")
        val act = ctx.state.activities[body.str("activityId").orEmpty()] ?: fail(404, "活动不存在")
        if (act.endTime <= System.currentTimeMillis() / 1000) fail(400, "活动已结束")
        ctx.state.participations += ctx.me.id to act.id
        Unit
    }
}
