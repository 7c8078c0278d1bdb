// Stands in for the usage statistics receiver: takes the program's events (POST, one JSON object a line),
// keeps them in memory and lists what it has received (GET).
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.CopyOnWriteArrayList

object StatisticsReceiver {
    private val gson = Gson()
    private val received = CopyOnWriteArrayList<JsonObject>()

    fun register(server: HttpServer) {
        server.createContext("/stats/events") { exchange ->
            if (exchange.requestMethod != "POST") {
                exchange.answer(200, gson.toJson(mapOf("events" to received)))
                return@createContext
            }
            val events = try {
                exchange.requestBody.readBytes().toString(Charsets.UTF_8).lines().filter { it.isNotBlank() }
                    .map { JsonParser.parseString(it).asJsonObject }
            } catch (e: RuntimeException) {
                exchange.answer(400, gson.toJson(mapOf("error" to "each line must be a JSON object")))
                return@createContext
            }
            received.addAll(events)
            exchange.answer(200, gson.toJson(mapOf("received" to events.size)))
        }
    }
}
