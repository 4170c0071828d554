package backend

import java.io.File

/*
 * Start-up endpoints: the splash ad, and the stand-in's static files (its placeholder art) it points to.
 */

/** The directory of the static files (-Dbackend.static). */
private val staticDir = File(System.getProperty("backend.static", "stubs/backend/static"))

fun Router.splashRoutes() {
    // The first running ad, or none (advertisement null): the app then clears its cached ad.
    route("GET", "v1/account/1_1/splash", Access.PUBLIC) { ctx ->
        val ad = ctx.state.splashAds.firstOrNull { it.status == 1 }
        linkedMapOf("advertisement" to ad?.let { renderSplash(ctx.state, it) }, "tracker" to "")
    }

    route("GET", "static/{name}", Access.PUBLIC) { ctx ->
        val file = File(staticDir, ctx.params.getValue("name"))
        if (!file.isFile) throw ApiError(404, "no file ${file.name}", http = 404)
        RawBody("image/png", file.readBytes())
    }
}

private fun renderSplash(state: State, ad: SplashAd): Map<String, Any?> = linkedMapOf(
    "cover" to linkedMapOf("url" to "${state.baseUrl}static/${ad.cover}", "width" to ad.width, "height" to ad.height),
    "url" to ad.url, "title" to ad.title, "status" to ad.status, "id" to ad.id, "type" to ad.type,
    "activityId" to (if (ad.type == 3) ad.relateId else ""), "relateId" to ad.relateId, "tracker" to ""
)
