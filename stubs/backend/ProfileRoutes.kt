package backend

/*
 * Profile and device endpoints of the login flows (api-endpoints.md #9, #10, #11, #12/#73, #29, #90): completing the
 * profile, gender, interests, the push device id and the location.
 */

fun Router.profileRoutes() {
    // The UserCompletionInfo form: a nickname, a role 1..3, and a due date or babies (each with gender and birth).
    route("POST", "v1/account/complete_profile", Access.REGISTERED) { ctx ->
        val form = gson.fromJson(ctx.json(), CompletionForm::class.java)
        val me = ctx.me
        val babies = form.babies.orEmpty()
        when {
            !form.id.isNullOrEmpty() && form.id != me.id -> fail(400, "只能完善自己的资料")
            form.nickName.isNullOrBlank() || form.nickName.length > 20 -> fail(400, "请输入20字以内的昵称")
            form.role !in 1..3 -> fail(400, "请选择身份")
            form.dueDate <= 0 && babies.isEmpty() -> fail(400, "请设置预产期或添加宝宝")
            babies.any { it.gender !in 1..2 || it.birth <= 0 } -> fail(400, "请填写完整的宝宝信息")
        }
        me.nickName = form.nickName!!.trim()
        me.role = form.role
        me.dueDate = form.dueDate
        me.babies = babies.toMutableList()
        me.stages = stagesOf(me, System.currentTimeMillis() / 1000)
        me.newUser = false
        Unit
    }

    // Only the fields named in `fields` change; the app sends {"gender": 1|2, "fields": ["gender"]}.
    route("POST", "v1/account/user", Access.REGISTERED) { ctx ->
        val body = ctx.json()
        for (field in body.getAsJsonArray("fields") ?: fail(400, "缺少参数 fields")) {
            when (field.asString) {
                "gender" -> ctx.me.gender = body.get("gender")?.asInt?.takeIf { it in 1..2 } ?: fail(400, "性别只能是1或2")
                else -> fail(400, "不能修改 ${field.asString}")
            }
        }
        Unit
    }

    // Groups of interest tags; type 2 is the interests, the fixed home tabs belong to no type.
    route("GET", "v1/account/category/all") { ctx ->
        val tags = if (ctx.int("type", 0) == 2) ctx.state.tags.filter { !it.id.startsWith("default_tab_") } else emptyList()
        linkedMapOf("categories" to tags.groupBy { it.group }.map { (group, values) ->
            linkedMapOf("tagname" to group, "values" to values.map { linkedMapOf("id" to it.id, "name" to it.name, "tagName" to it.group) })
        })
    }

    // The viewer's tabs in order; a pick of interests alone (no fixed tab) keeps the fixed tabs in front.
    // (The same route as the main page's HomeRoutes: keep one when both are merged.)
    route("POST", "v1/account/category/", Access.REGISTERED) { ctx ->
        val known = ctx.state.tags.map { it.id }.toSet()
        val ids = ctx.json().getAsJsonArray("categories")?.map { it.asString }?.filter { it in known }?.distinct().orEmpty()
        ctx.me.tabs = (if (ids.none { it.startsWith("default_tab_") }) State.DEFAULT_TABS + ids else ids).toMutableList()
        Unit
    }

    route("POST", "v1/account/device_id") { ctx ->
        ctx.me.pushDeviceId = ctx.required("device_id").ifBlank { fail(400, "缺少参数 device_id") }
        Unit
    }

    // An optional "lon,lat" is kept; the answer is the viewer's city code ("" when unknown).
    route("POST", "v1/account/location") { ctx ->
        ctx.query("location")?.let { loc ->
            val (lon, lat) = loc.split(",").map { it.toDoubleOrNull() } + null
            if (lon == null || lat == null || lon !in -180.0..180.0 || lat !in -90.0..90.0) fail(400, "位置格式错误")
            ctx.me.location = loc
        }
        ctx.me.cityCode
    }
}

private class CompletionForm(val id: String?, val nickName: String?, val role: Int, val dueDate: Int, val babies: List<Baby>?)

/** Pregnancy by weeks to the due date, each baby by age; distinct, joined with ",". */
fun stagesOf(u: UserRec, now: Long): String {
    val week = 7 * 86_400L
    val pregnancy = if (u.dueDate > now) 40 - (u.dueDate - now) / week else null
    val stages = listOfNotNull(pregnancy?.let { if (it < 13) "孕早期" else if (it < 28) "孕中期" else "孕晚期" }) +
        u.babies.map { val years = (now - it.birth) / (365 * 86_400L); if (years < 1) "0-1岁" else if (years < 3) "1-3岁" else "3岁以上" }
    return stages.distinct().joinToString(",")
}
