/*
 * Part of the stand-ins for the weather API and the train ticket API, servers that cannot be had
 * here: a small HTTP server on loopback that hands each request's parameters (query and form
 * fields) to a handler and sends back its JSON.
 */
package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StandInServer(path: String, handler: (Map<String, String>) -> Any) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        // Requests are answered side by side, as a real server's are.
        server.executor = Executors.newCachedThreadPool()
        server.createContext(path) { exchange ->
            val query = exchange.requestURI.rawQuery ?: ""
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = parse(query) + parse(body)
            val answer = Gson().toJson(handler(params)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
    }

    /** Starts the server and gives its base URL, such as http://127.0.0.1:40123/. */
    fun start(): String {
        server.start()
        return "http://${server.address.address.hostAddress}:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    private fun parse(text: String): Map<String, String> = text.split("&").filter { "=" in it }.associate {
        val (key, value) = it.split("=", limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }
}
