package backend

/** Runs the stand-in backend alone: `backend.MainKt [port]` (default 8080), seed from -Dbackend.seed. */
fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println(server.baseUrl)
}
