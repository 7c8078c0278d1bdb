// Stands in for the news feed that suggests tools to install: each post names a tool of the tools feed
// (GET <this server>/tools) and proposes that tool's newest release build.
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.URI

object NewsFeed {
    /** Posts: the tool's applicationType and the text. */
    private val posts = listOf(
        "alpha-ide" to "<p>Alpha IDE: a development environment for every project.</p>",
        "beta-ide" to "<p>Beta IDE: new release with a faster editor.</p>",
    )

    private val gson = Gson()

    fun register(server: HttpServer) {
        server.createContext("/news/feed") { exchange ->
            val feed = try {
                URI("${exchange.origin()}/tools").toURL().readText()
            } catch (e: Exception) {
                exchange.answer(502, gson.toJson(mapOf("error" to "tools feed: $e")))
                return@createContext
            }
            val tools = JsonParser.parseString(feed).asJsonObject.getAsJsonArray("tools").map { it.asJsonObject }
            val items = posts.mapNotNull { (type, text) ->
                val tool = tools.firstOrNull { it.string("applicationType") == type } ?: return@mapNotNull null
                val build = tool.getAsJsonArray("builds").map { it.asJsonObject }.lastOrNull { it.string("quality") == "release" }
                    ?: return@mapNotNull null
                mapOf(
                    "applicationType" to type,
                    "build" to build.string("build"),
                    "version" to build.string("version"),
                    "name" to tool.string("name"),
                    "iconUrl" to tool.string("iconUrl"),
                    "downloadSize" to (build.get("size")?.asLong ?: 0L),
                    "whatsNew" to mapOf("fullHtml" to text),
                    "licenseAgreement" to build.string("licenseAgreement").takeIf { it.isNotEmpty() }?.let { mapOf("fullHtml" to it) },
                )
            }
            exchange.answer(200, gson.toJson(mapOf("items" to items)))
        }
    }

    private fun JsonObject.string(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()
}
