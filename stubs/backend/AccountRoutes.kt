package backend

/*
 * Session and account endpoints (api-endpoints.md group B, plus the profile reads the login flow makes).
 */

fun Router.accountRoutes() {
    // Guest login: the guest last seen with this device-id, else a new one. Never answers 427.
    route("POST", "v1/account/activate", Access.PUBLIC) { ctx ->
        val device = ctx.header("device-id").orEmpty()
        val known = ctx.state.users.values.firstOrNull { device.isNotEmpty() && it.guest && it.deviceKey == device }
        val guest = known ?: ctx.state.addUser(UserRec(guest = true, newUser = true, deviceKey = device))
        loginResult(ctx.state, guest, known == null)
    }

    route("GET", "v1/account/vcode", Access.PUBLIC) { ctx ->
        ctx.state.issueSmsCode(validPhone(ctx.query("phone")))
        Unit
    }

    route("POST", "v1/account/login", Access.PUBLIC) { ctx ->
        val body = ctx.json()
        val phone = validPhone(body.str("phone"))
        if (!ctx.state.takeSmsCode(phone, body.str("code").orEmpty())) fail(400, "验证码错误")
        phoneLogin(ctx, phone)
    }

    route("POST", "v1/account/one_press_login", Access.PUBLIC) { ctx ->
        val token = ctx.json().str("token").orEmpty()
        if (token.isBlank()) fail(400, "一键登录失败，请使用验证码登录")
        phoneLogin(ctx, ctx.state.phoneForOnePressToken(token))
    }

    // Public and never HTTP 401. A concurrent refresh (its access token already replaced) gets the current pair.
    route("POST", "v1/account/refresh_token", Access.PUBLIC) { ctx ->
        val s = ctx.state.sessionByRefresh(ctx.query("refresh_token").orEmpty())
        if (s == null || s.revoked) throw ApiError(403, "登录已失效，请重新登录", http = 403)
        if (s.expired || s.accessToken == ctx.header("access-token")) {
            s.accessToken = ctx.state.token()
            s.expired = false
        }
        linkedMapOf("token" to s.accessToken, "refreshToken" to s.refreshToken)
    }

    route("POST", "v1/account/bind", Access.REGISTERED) { ctx ->
        val phone = validPhone(ctx.query("phone"))
        val owner = ctx.state.userByPhone(phone)
        if (owner != null && owner.id != ctx.me.id) fail(409, "该手机号已绑定其他账号")
        if (!ctx.state.takeSmsCode(phone, ctx.query("code").orEmpty())) fail(400, "验证码错误")
        ctx.me.phone = phone
        Unit
    }

    route("GET", "v1/account/logout") { ctx ->
        ctx.session!!.revoked = true
        Unit
    }

    // An empty id ("v1/account/user/") is the viewer.
    route("GET", "v1/account/user/{id}") { ctx ->
        val id = ctx.params.getValue("id")
        val u = if (id.isEmpty()) ctx.me else ctx.state.users[id] ?: fail(404, "用户不存在")
        val self = u.id == ctx.me.id
        linkedMapOf("isNewUser" to (self && u.newUser), "user" to renderUser(ctx.state, u, ctx.me), "tracker" to "", "isGuest" to u.guest)
    }

    // A guest has no profile to complete: it browses.
    route("GET", "v1/account/is_profile_complete/{id}") { ctx ->
        val me = ctx.me
        if (ctx.params["id"] != me.id) fail(400, "只能查询自己的资料")
        linkedMapOf(
            "id" to me.id, "nickName" to me.nickName, "role" to me.role, "stages" to me.stages, "dueDate" to me.dueDate,
            "babies" to me.babies, "isProfileComplete" to (me.guest || me.profileComplete), "tracker" to ""
        )
    }
}

// Body code 500 (the app's ApiException): the SMS screens toast only that, so the message shows there too.
private fun validPhone(phone: String?): String =
    phone?.takeIf { State.PHONE.matches(it) } ?: fail(500, "请输入正确的手机号")

/** Finds the registered user of [phone]; else the calling guest becomes it, else a new user is made. */
private fun phoneLogin(ctx: Ctx, phone: String): Map<String, Any?> {
    val known = ctx.state.userByPhone(phone)
    val user = known ?: (ctx.user?.takeIf { it.guest } ?: ctx.state.addUser(UserRec())).apply {
        guest = false
        this.phone = phone
        deviceKey = ""
        newUser = true
    }
    if (user.banned) fail(427, "账号已被封禁")
    return loginResult(ctx.state, user, known == null)
}

/** The app's `LoginUser` with a new session's tokens and keys in `user`. */
private fun loginResult(state: State, u: UserRec, created: Boolean): Map<String, Any?> =
    linkedMapOf("isNewUser" to created, "user" to renderUser(state, u, u, state.newSession(u)) +
        (if (created && !u.guest) registerReward(state, u) else emptyMap()), "tracker" to "", "isGuest" to u.guest)

/**
 * The app's `User` JSON for [u] as [viewer] sees it. The phone only goes to the user, tokens and keys only with a
 * login's [session]. Post, like, campaign and check-in counters come from userCounts (UserRoutes.kt); points from
 * ledgers that later endpoint groups add.
 */
fun renderUser(state: State, u: UserRec, viewer: UserRec?, session: Session? = null): Map<String, Any?> {
    val self = viewer?.id == u.id
    val follows = state.follows
    return linkedMapOf<String, Any?>(
        "id" to u.id, "gender" to u.gender, "followingNum" to follows.count { it.user == u.id },
        "followerNum" to follows.count { it.id == u.id },
        "role" to (if (u.role == 0) "" else u.role.toString()), "workType" to "", "stages" to u.stages,
        "avatar" to u.avatar, "problemNum" to 0,
        "nickName" to u.nickName, "isAppUser" to true, "newUser" to u.newUser, "signature" to u.signature,
        "isFollowing" to (viewer != null && Rel(viewer.id, u.id) in follows), "phone" to (if (self) u.phone else ""), "type" to u.type,
        "relation" to 0, "shareId" to u.shareId, "isGuest" to u.guest,
        "token" to (session?.accessToken ?: ""), "refreshToken" to (session?.refreshToken ?: ""),
        "appkey" to (session?.appkey ?: ""), "appsecret" to (session?.appsecret ?: ""), "tag" to u.tag,
        "shareUrl" to "${state.baseUrl}h5/userShare.html?userId=${u.shareId}",
        "totalPoints" to 0, "dailyPoints" to 0, "dailyTotalPoints" to 0,
        "documentDuration" to 0, "registerPoints" to 0,
        "inviterPoints" to 0, "signPoints" to 0, "goods" to emptyList<Any>()
    ).apply { putAll(userCounts(state, u, viewer)); putAll(userPoints(state, u)) }
}
