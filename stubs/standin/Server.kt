// Starts the stand-ins of the outside services on one local HTTP server: `mvn exec:java@standin`
// (port: system property standin.port, default 8765); tests call start(0) for a free port.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

fun start(port: Int): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    ToolsFeed.register(server)
    SignIn.register(server)
    UpdateFeed.register(server)
    NewsFeed.register(server)
    StatisticsReceiver.register(server)
    EnterpriseConfigSource.register(server)
    server.executor = Executors.newCachedThreadPool()
    server.start()
    return server
}

fun main() {
    val server = start(System.getProperty("standin.port", "8765").toInt())
    println("Stand-in services listening on http://127.0.0.1:${server.address.port}/")
}

/** Sends [body] with status [code] and closes the exchange. */
internal fun HttpExchange.answer(code: Int, body: ByteArray, type: String = "application/json; charset=utf-8") {
    responseHeaders.set("Content-Type", type)
    sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    responseBody.use { it.write(body) }
}

internal fun HttpExchange.answer(code: Int, body: String, type: String = "application/json; charset=utf-8") =
    answer(code, body.toByteArray(Charsets.UTF_8), type)

/** The query parameters, and for a form POST the form fields too. */
internal fun HttpExchange.params(): Map<String, String> {
    val form = if (requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
        requestBody.readBytes().toString(Charsets.UTF_8) else ""
    return (requestURI.rawQuery.orEmpty() + "&" + form).split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
    }
}

/** This server's address as the client reached it, e.g. http://127.0.0.1:8765. */
internal fun HttpExchange.origin() = "http://" + (requestHeaders.getFirst("Host") ?: "127.0.0.1:${localAddress.port}")
