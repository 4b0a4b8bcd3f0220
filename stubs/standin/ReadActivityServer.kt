// Stand-in for the read-activity server that ReaderActivity reports reading to: a small HTTP server on
// localhost that receives `<baseUrl>/saas/mobile/content/<itemId>/read-activity`, prints what it got and
// keeps it for a caller to read. The start passes [baseUrl] to the open call as baseUrl.
package standin

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.concurrent.LinkedBlockingQueue

/** Listens on 127.0.0.1 at [port] (0: any free port) from construction until [close]. */
class ReadActivityServer(port: Int = 0) : Closeable {

    /** One report as the server received it. */
    data class Report(
        val method: String,
        val path: String,
        val itemId: String,
        val authorization: String?,
        val userAgent: String?,
        val deviceId: String?,
        val deviceModel: String?,
        val body: String
    )

    private val path = Regex("/saas/mobile/content/([^/]+)/read-activity")

    private val reports = LinkedBlockingQueue<Report>()

    private val received = mutableListOf<Report>()

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The baseUrl to pass to the open call, without a trailing slash. */
    val baseUrl: String

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val match = path.matchEntire(it.requestURI.path)
                if (match == null) {
                    it.sendResponseHeaders(404, -1)
                    return@use
                }
                val headers = it.requestHeaders
                val report = Report(
                    it.requestMethod,
                    it.requestURI.path,
                    match.groupValues[1],
                    headers.getFirst("Authorization"),
                    headers.getFirst("User-Agent"),
                    headers.getFirst("Device-Id"),
                    headers.getFirst("Device-Model"),
                    it.requestBody.readBytes().toString(Charsets.UTF_8)
                )
                println("read-activity server: ${report.method} ${report.path}")
                println("  Authorization: ${report.authorization}")
                println("  User-Agent: ${report.userAgent}")
                println("  Device-Id: ${report.deviceId}")
                println("  Device-Model: ${report.deviceModel}")
                println("  body: ${report.body}")
                synchronized(received) { received.add(report) }
                reports.put(report)
                val answer = "{\"status\":\"ok\"}".toByteArray(Charsets.UTF_8)
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(200, answer.size.toLong())
                it.responseBody.write(answer)
            }
        }
        server.start()
        baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    /** Every report received so far, oldest first. */
    val all: List<Report>
        get() = synchronized(received) { received.toList() }

    /** The next report not yet taken by [next], waiting up to [timeoutMillis]; null if none came. */
    fun next(timeoutMillis: Long = 5000): Report? = reports.poll(timeoutMillis, TimeUnit.MILLISECONDS)

    override fun close() {
        server.stop(0)
    }
}
