package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/*
 * App endpoints: the release check on the upload host, and the log tracker that keeps the app's log records and log files
 * and counts the reads they report.
 */

fun Router.appRoutes() {
    // The configured release against the app's `version` header: up to date, or an update forced below minVersion.
    route("GET", "app/version", Access.PUBLIC) { ctx ->
        val r = ctx.state.release
        val version = ctx.header("version").orEmpty()
        val latest = compareVersions(version, r.latestVersion) >= 0
        val type = if (latest) 0 else if (compareVersions(version, r.minVersion) < 0) 2 else 1
        linkedMapOf("latestVersion" to r.latestVersion, "url" to r.url, "tracker" to "", "latest" to latest,
            "log" to r.log, "updateType" to type, "audit" to false)
    }

    // One request carries a list of records (the immediate post or the impression batch).
    route("POST", "v1/logtracker/frontend", Access.PUBLIC) { ctx ->
        val records = try {
            JsonParser.parseString(String(ctx.body, Charsets.UTF_8)).asJsonArray.map { it.asJsonObject }
        } catch (e: Exception) {
            fail(400, "请求体不是记录列表")
        }
        ctx.state.logRequests += records
        // a read event counts a read of its post (the readNum the lists show)
        records.filter { it.str("action") == "read" }.mapNotNull { (it.get("content") as? JsonObject)?.str("itemId") }
            .forEach { id -> ctx.state.docs[id]?.let { it.readNum++ } }
        Unit
    }

    // The log file as the multipart part `file`; its text is kept.
    route("POST", "v1/logtracker/frontend_file", Access.PUBLIC) { ctx ->
        val boundary = ctx.header("Content-Type").orEmpty().substringAfter("boundary=")
        val part = String(ctx.body, Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { "name=\"file\"" in it.substringBefore("\r\n\r\n") } ?: fail(400, "缺少文件")
        ctx.state.logFiles += String(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        Unit
    }
}

/** Dotted versions compared part by part as numbers ("1.10" > "1.9"); missing parts count as 0. */
private fun compareVersions(a: String, b: String): Int {
    val x = a.split(".").map { it.toIntOrNull() ?: 0 }
    val y = b.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}
