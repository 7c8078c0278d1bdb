// Stands in for the program's own update feed: the update quality levels, the program's builds with the level each
// belongs to, and each build's archive, built on request.
package standin

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object UpdateFeed {
    private const val APPLICATION = "tools-app"
    private const val NAME = "Tools App"

    private class Build(val version: String, val build: String, val quality: String, val notes: String)

    private val levels = listOf(
        mapOf("id" to "release", "name" to "Release", "description" to "Tested builds", "order" to 0),
        mapOf("id" to "eap", "name" to "Early access", "description" to "Previews of the next version", "order" to 1),
    )

    private val builds = listOf(
        Build("1.0", "1.0.100", "release", "First release."),
        Build("1.1", "1.1.200", "release", "Faster tool list; fixes to sign-in."),
        Build("1.2", "1.2.300", "eap", "Preview: project search."),
    )

    private val gson = Gson()

    fun register(server: HttpServer) {
        server.createContext("/update/feed") { exchange ->
            val feed = builds.map { build ->
                mapOf(
                    "quality" to build.quality,
                    "url" to "${exchange.origin()}/update/download/${archiveName(build)}",
                    "item" to mapOf(
                        "applicationType" to APPLICATION,
                        "build" to build.build,
                        "version" to build.version,
                        "name" to NAME,
                        "iconUrl" to "",
                        "downloadSize" to archive(build).size,
                        "whatsNew" to mapOf("fullHtml" to "<h2>$NAME ${build.version}</h2><p>${build.notes}</p>"),
                    ),
                )
            }
            exchange.answer(200, gson.toJson(mapOf("levels" to levels, "builds" to feed)))
        }
        server.createContext("/update/download/") { exchange ->
            val build = builds.firstOrNull { archiveName(it) == exchange.requestURI.path.substringAfterLast('/') }
            if (build == null) exchange.answer(404, "") else exchange.answer(200, archive(build), "application/zip")
        }
    }

    private fun archiveName(build: Build) = "$APPLICATION-${build.build}.zip"

    /** A zip of the build: its launcher script and its build number. */
    private fun archive(build: Build): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("$APPLICATION-${build.version}/bin/$APPLICATION.sh"))
            zip.write("#!/bin/sh\necho \"$NAME ${build.version} (${build.build})\"\n".toByteArray())
            zip.putNextEntry(ZipEntry("$APPLICATION-${build.version}/build.txt"))
            zip.write(build.build.toByteArray())
        }
        return bytes.toByteArray()
    }
}
