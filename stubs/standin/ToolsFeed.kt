// Stands in for the tools feed: GET /tools describes a small catalogue of stand-in tools (JSON, read by
// com.jetbrains.toolbox.ApplicationManagerImpl), GET /tools/<applicationType>/<build>.zip builds that build's archive.
// Catalogue: Alpha IDE (three builds: two release, one early access; an "Alpha Gateway" open item), Beta IDE (two
// release builds under a licence agreement) and Gamma Cloud (an online tool: a web page, nothing to download).
// An archive holds build.txt (the build) and bin/<applicationType>.sh, the launcher (one more per open item): it logs
// each start to <data>/log/<applicationType>.log and records each existing path argument, newest first, in
// <data>/options/recentProjects.xml, <data> being the data.path line of bin/tool.properties, else $HOME/.<applicationType>.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ToolsFeed {
    private class Build(val build: String, val version: String, val quality: String, val released: String)

    private class Tool(
        val id: String,
        val name: String,
        val color: String,
        val description: String,
        val builds: List<Build>,
        val license: String? = null,
        val homeUrl: String = "",
        val online: Boolean = false,
        val openItems: Map<String, String> = emptyMap(),
    )

    private val qualities = listOf(
        mapOf("id" to "release", "name" to "Release", "description" to "Stable builds", "order" to 0),
        mapOf("id" to "eap", "name" to "Early access", "description" to "Preview builds, may be unstable", "order" to 1),
    )

    private val tools = listOf(
        Tool(
            "alpha-ide", "Alpha IDE", "#3574f0", "Alpha IDE, a stand-in development environment.",
            listOf(
                Build("241.100", "2024.1", "release", "2024-04-01"),
                Build("241.200", "2024.1.1", "release", "2024-05-02"),
                Build("242.50", "2024.2 EAP", "eap", "2024-06-03"),
            ),
            homeUrl = "https://alpha.example/", openItems = mapOf("alpha-gateway" to "Alpha Gateway"),
        ),
        Tool(
            "beta-ide", "Beta IDE", "#21a366", "Beta IDE, a stand-in development environment with a licence.",
            listOf(Build("233.10", "2023.3", "release", "2023-12-05"), Build("241.20", "2024.1", "release", "2024-04-10")),
            license = "<h2>Beta IDE licence agreement</h2><p>You may use Beta IDE for testing this program only.</p>",
            homeUrl = "https://beta.example/",
        ),
        Tool(
            "gamma-cloud", "Gamma Cloud", "#d6336c", "Gamma Cloud, a stand-in online tool.",
            listOf(Build("1.0", "1.0", "release", "2024-01-15")),
            homeUrl = "https://gamma.example/", online = true,
        ),
    )

    private val gson = Gson()

    fun register(server: HttpServer) {
        server.createContext("/tools") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/tools").trim('/')
            val tool = tools.firstOrNull { it.id == path.substringBefore('/') }
            val build = tool?.builds?.firstOrNull { "${tool.id}/${it.build}.zip" == path }
            when {
                path.isEmpty() -> exchange.answer(200, feed(exchange.origin()))
                tool != null && build != null && !tool.online -> exchange.answer(200, archive(tool, build), "application/zip")
                else -> exchange.answer(404, gson.toJson(mapOf("error" to "no such tool build: $path")))
            }
        }
    }

    private fun feed(origin: String) = gson.toJson(
        mapOf(
            "qualities" to qualities,
            "tools" to tools.map { tool ->
                mapOf(
                    "applicationType" to tool.id,
                    "name" to tool.name,
                    "description" to tool.description,
                    "vendor" to "Stand-in Tools",
                    "iconUrl" to icon(tool),
                    "homeUrl" to tool.homeUrl,
                    "online" to tool.online,
                    "defaultXmx" to if (tool.online) "" else "750m",
                    "openItems" to tool.openItems.map { (id, name) -> mapOf("applicationType" to id, "name" to name) },
                    "builds" to tool.builds.map { build ->
                        mapOf(
                            "build" to build.build,
                            "version" to build.version,
                            "majorVersion" to build.version.substringBefore(' ').split('.').take(2).joinToString("."),
                            "quality" to build.quality,
                            "released" to build.released,
                            "url" to if (tool.online) "" else "$origin/tools/${tool.id}/${build.build}.zip",
                            "size" to if (tool.online) 0 else archive(tool, build).size,
                            "whatsNew" to "<p>${tool.name} ${build.version} (build ${build.build}), released ${build.released}.</p>",
                            "licenseAgreement" to tool.license,
                        )
                    },
                )
            },
        ),
    )

    private fun archive(tool: Tool, build: Build): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("build.txt"))
            zip.write("${build.build}\n".toByteArray())
            for ((id, name) in mapOf(tool.id to tool.name) + tool.openItems) {
                zip.putNextEntry(ZipEntry("bin/$id.sh"))
                zip.write(launcher(id, "$name ${build.version} (build ${build.build})", tool.id).toByteArray())
            }
        }
        return bytes.toByteArray()
    }

    /** The launcher script; `§` stands for the shell's `$`. */
    private fun launcher(id: String, title: String, toolId: String) = """
        #!/bin/sh
        # Stand-in for {title}: logs each start and records each project it opens in its recent-projects file.
        root="§(cd "§(dirname "§0")/.." && pwd)"
        data="§HOME/.{tool}"
        if [ -f "§root/bin/tool.properties" ]; then
          data="§(sed -n 's/^data\.path=//p' "§root/bin/tool.properties")"
        fi
        mkdir -p "§data/log" "§data/options"
        echo "§(date) started {title} as {id} §*" >> "§data/log/{tool}.log"
        recent="§data/options/recentProjects.xml"
        for arg in "§@"; do
          [ -e "§arg" ] || continue
          if [ -d "§arg" ]; then project="§(cd "§arg" && pwd)"; else project="§(cd "§(dirname "§arg")" && pwd)/§(basename "§arg")"; fi
          key="§(printf '%s' "§project" | sed -e 's/&/\&amp;/g' -e 's/"/\&quot;/g' -e 's/</\&lt;/g' -e 's/>/\&gt;/g')"
          {
            echo '<application>'
            echo '  <component name="RecentProjectsManager">'
            echo "    <entry key=\"§key\" opened=\"§(date +%s)\"/>"
            if [ -f "§recent" ]; then grep '<entry key=' "§recent" | grep -vF "key=\"§key\""; fi
            echo '  </component>'
            echo '</application>'
          } > "§recent.tmp"
          mv "§recent.tmp" "§recent"
        done
    """.trimIndent().replace('§', '$').replace("{title}", title).replace("{tool}", toolId).replace("{id}", id) + "\n"

    /** An SVG data URL: the tool's initials on its colour. */
    private fun icon(tool: Tool): String {
        val initials = tool.name.split(' ').joinToString("") { it.take(1) }
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="64" height="64" viewBox="0 0 64 64">""" +
            """<rect width="64" height="64" rx="12" fill="${tool.color}"/><text x="32" y="41" font-family="sans-serif" """ +
            """font-size="24" font-weight="bold" text-anchor="middle" fill="#ffffff">$initials</text></svg>"""
        return "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.toByteArray())
    }
}
