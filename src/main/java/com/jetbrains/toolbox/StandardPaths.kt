package com.jetbrains.toolbox

import java.io.File

/** Where this app keeps its local data. */
object StandardPaths {
    private const val APP_DIR = "tools-app"

    fun getAppLocalDataLocation(): String {
        // The app.data.dir system property overrides every platform default.
        System.getProperty("app.data.dir")?.let { return it }
        val home = System.getProperty("user.home")
        val base = when {
            // Falls back to the folder under home when LOCALAPPDATA is unset. On other systems an
            // empty XDG_DATA_HOME counts as unset.
            OS.isWindows() -> System.getenv("LOCALAPPDATA") ?: File(home, "AppData/Local").path
            OS.isMac() -> File(home, "Library/Application Support").path
            else -> System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() } ?: File(home, ".local/share").path
        }
        return File(base, APP_DIR).path
    }
}

/** Finds the folder where the tools' shell launch scripts go. */
class OSShellLaunchersPathResolver {
    fun resolveShellLinksTargetFolder(): String? = File(StandardPaths.getAppLocalDataLocation(), "scripts").path
}
