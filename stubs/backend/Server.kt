package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/*
 * Server core of the stand-in backend: routing with path parameters, the {code, message, data, traceId} envelope,
 * session and signature checks, and the offset paging helper. Endpoint groups live in their own files as
 * `fun Router.xxxRoutes()` and are registered in StandInServer.
 */

/** Gson as the app configures it. */
val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** Who may call a route: anyone, any session (guests too), or registered (non-guest) users only. */
enum class Access { PUBLIC, SESSION, REGISTERED }

/** A failure: HTTP [http] with body [code]. Application errors keep HTTP 200 (§0.2); only token cases use 401/403. */
class ApiError(val code: Int, message: String, val http: Int = 200) : Exception(message)

fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

/** One request as a handler sees it. [user] and [session] are set for a live session (always, unless PUBLIC). */
class Ctx(
    val state: State,
    private val exchange: HttpExchange,
    val params: Map<String, String>,
    val queries: Map<String, List<String>>,
    val body: ByteArray
) {
    var session: Session? = null
    var user: UserRec? = null
    val me: UserRec get() = user ?: throw ApiError(403, "未登录", http = 403)

    /** The last value: the app's 401 retry sends `access-token` twice. */
    fun header(name: String): String? = exchange.requestHeaders[name]?.lastOrNull()

    fun query(name: String): String? = queries[name]?.firstOrNull()

    fun required(name: String): String = query(name) ?: fail(400, "缺少参数 $name")

    fun int(name: String, default: Int): Int = query(name)?.toIntOrNull() ?: default

    fun json(): JsonObject = try {
        JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
    } catch (e: Exception) {
        fail(400, "请求体不是 JSON 对象")
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

/** A handler's answer sent as it is, outside the envelope (the stand-in's static files). */
class RawBody(val contentType: String, val bytes: ByteArray)

class Route(val method: String, val segments: List<String>, val access: Access, val handler: (Ctx) -> Any?)

class Router {
    val routes = mutableListOf<Route>()

    /** [path] like "v1/account/user/{id}"; a `{name}` segment matches any one segment, the empty one too. */
    fun route(method: String, path: String, access: Access = Access.SESSION, handler: (Ctx) -> Any?) {
        routes += Route(method, path.trimStart('/').split("/"), access, handler)
    }

    fun match(method: String, segments: List<String>): Pair<Route, Map<String, String>>? {
        for (r in routes) {
            if (r.method != method || r.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val ok = r.segments.indices.all { i ->
                val p = r.segments[i]
                if (p.startsWith("{") && p.endsWith("}")) { params[p.substring(1, p.length - 1)] = segments[i]; true }
                else p == segments[i]
            }
            if (ok) return r to params
        }
        return null
    }
}

/** One page of an ordered list. [offset] is the cursor for the next call, [size] the number of items (§0.5). */
class Page<T>(val items: List<T>, val offset: Int, val size: Int)

/** Starts after [afterId] when it is in [all] (by [idOf]), else at [offset] clamped to the list. */
fun <T> page(all: List<T>, offset: Int, size: Int, afterId: String? = null, idOf: ((T) -> String)? = null): Page<T> {
    val after = if (afterId.isNullOrEmpty() || idOf == null) -1 else all.indexOfFirst { idOf(it) == afterId }
    val start = if (after >= 0) after + 1 else offset.coerceIn(0, all.size)
    val items = all.subList(start, minOf(all.size, start + size.coerceAtLeast(0))).toList()
    return Page(items, start + items.size, items.size)
}

/** The app's request signature (HeaderInterceptor): Base64 of the lowercase hex HMAC-SHA1 of the string to sign. */
object Signature {
    fun stringToSign(method: String, contentType: String, nonce: String, timestamp: String, signPath: String, body: ByteArray): String {
        val signed = if (method == "PUT" || body.isEmpty()) "-1".toByteArray() else body
        return listOf(method, contentType, "2", nonce, timestamp, signPath, Base64.getEncoder().encodeToString(signed)).joinToString("\n")
    }

    fun sign(stringToSign: String, appsecret: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(appsecret.toByteArray(), "HmacSHA1")) }
        val hex = mac.doFinal(stringToSign.toByteArray()).joinToString("") { "%02x".format(it) }
        return Base64.getEncoder().encodeToString(hex.toByteArray())
    }

    /** Encoded path, then the query names sorted, each with its first decoded value. */
    fun signPath(rawPath: String, queries: Map<String, List<String>>): String =
        if (queries.isEmpty()) rawPath
        else rawPath + "?" + queries.keys.sorted().joinToString("&") { "$it=${queries.getValue(it).first()}" }
}

class StandInServer(private val seedPath: String = System.getProperty("backend.seed", "stubs/backend/seed.json")) {
    var state: State = State.load(seedPath)
        private set
    var baseUrl: String = ""
        private set
    private val router = Router().apply { accountRoutes(); splashRoutes(); postRoutes(); videoRoutes(); routineRoutes(); shareRoutes(); appRoutes(); userRoutes(); profileRoutes(); homeRoutes(); messageRoutes(); questRoutes(); publishRoutes() }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    fun start(port: Int = 0): StandInServer {
        val host = InetAddress.getByName("127.0.0.1")
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        state.baseUrl = baseUrl
        return this
    }

    /** Starts over from the seed on the same address, so each test of a class can begin from the seed. */
    fun reset() {
        state = State.load(seedPath).also { it.baseUrl = baseUrl }
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        val envelope = try {
            val data = dispatch(ex)
            if (data is RawBody) return send(ex, 200, data.contentType, data.bytes)
            wrap(200, "", data.takeUnless { it == null || it == Unit } ?: emptyMap<String, Any>())
        } catch (e: ApiError) {
            status = e.http
            wrap(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            wrap(500, "服务器内部错误: $e", null)
        }
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(envelope).toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun wrap(code: Int, message: String, data: Any?) =
        linkedMapOf("code" to code, "message" to message, "data" to data, "traceId" to UUID.randomUUID().toString())

    private fun dispatch(ex: HttpExchange): Any? {
        val body = ex.requestBody.readBytes()
        val rawPath = ex.requestURI.rawPath
        val segments = rawPath.trimStart('/').split("/").map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val (route, params) = router.match(ex.requestMethod, segments)
            ?: throw ApiError(404, "no route ${ex.requestMethod} $rawPath", http = 404)
        val ctx = Ctx(state, ex, params, parseQuery(ex.requestURI.rawQuery), body)
        synchronized(state) {
            authenticate(ctx, route.access, ex, rawPath)
            return route.handler(ctx)
        }
    }

    private fun parseQuery(raw: String?): Map<String, List<String>> {
        val out = LinkedHashMap<String, MutableList<String>>()
        raw?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val (name, value) = it.split("=", limit = 2).map { p -> URLDecoder.decode(p, "UTF-8") } + ""
            out.getOrPut(name) { mutableListOf() } += value
        }
        return out
    }

    /**
     * access-token: none on a protected route → HTTP 403; unknown or expired → HTTP 401 (the app refreshes);
     * revoked → HTTP 403 (the app logs out). PUBLIC routes use a live session when sent and ignore any other token.
     * A live session must carry a valid signature; a banned user gets body 427, a guest on a REGISTERED route body 401.
     */
    private fun authenticate(ctx: Ctx, access: Access, ex: HttpExchange, rawPath: String) {
        val token = ctx.header("access-token").orEmpty()
        val found = if (token.isEmpty()) null else state.sessionByAccess(token)
        if (access == Access.PUBLIC && found?.live != true) return
        if (token.isEmpty()) throw ApiError(403, "未登录", http = 403)
        val s = found ?: throw ApiError(401, "access token unknown", http = 401)
        if (s.revoked) throw ApiError(403, "登录已失效", http = 403)
        if (s.expired) throw ApiError(401, "access token expired", http = 401)
        if (state.verifySignatures) checkSignature(ctx, s, ex, rawPath)
        val u = state.users[s.userId] ?: throw ApiError(403, "用户不存在", http = 403)
        ctx.session = s
        ctx.user = u
        if (access == Access.PUBLIC) return
        if (u.banned) fail(427, "账号已被封禁")
        if (access == Access.REGISTERED && u.guest) fail(401, "请先登录")
    }

    private fun checkSignature(ctx: Ctx, s: Session, ex: HttpExchange, rawPath: String) {
        val (appkey, sig) = ctx.header("Authorization").orEmpty().removePrefix("GAIA ").split(":", limit = 2) + ""
        val toSign = Signature.stringToSign(
            ex.requestMethod, ctx.header("Content-Type") ?: "-1", ctx.header("nonce").orEmpty(),
            ctx.header("timestamp").orEmpty(), Signature.signPath(rawPath, ctx.queries), ctx.body
        )
        if (appkey != s.appkey || sig != Signature.sign(toSign, s.appsecret)) fail(400, "signature mismatch")
    }
}
