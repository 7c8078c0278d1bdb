/*
 * Keeps the app's settings as one mutable tree: top-level fields plus nested groups for internal
 * options, proxy, shell scripts, statistics, tools, UI and update. setDefaultOpenItem and
 * setSpecialProject change the map fields in place, so every holder of the same instance sees the
 * change.
 */
package com.jetbrains.toolbox.datamodel

/** The app's own settings. */
data class SelfSettings(
    var autostart: Boolean = false,
    /** How many builds of each tool channel are kept; 1: only the newest. */
    @set:JvmName("changeChannelHistory")
    var channelHistory: Int = 1,
    var install_location: String? = null,
    val internal: Internal = Internal(),
    val proxy: Proxy = Proxy(),
    val shellScripts: ShellScripts = ShellScripts(),
    val statistics: Statistics = Statistics(),
    val tools: Tools = Tools(),
    val ui: Ui = Ui(),
    val update: Update = Update(),
    /** Per project path: the tool it opens with. */
    val defaultOpenItems: MutableMap<String, ApplicationIdAndChannel> = mutableMapOf(),
    /** Per kind (favorite, hidden...): the project paths marked so. */
    val specialProjects: MutableMap<String, MutableSet<String>> = mutableMapOf(),
    /** Addresses of the outside services. */
    var accountServiceUrl: String = "http://127.0.0.1:8765/account",
    var updateFeedUrl: String = "http://127.0.0.1:8765/update",
    var newsFeedUrl: String = "http://127.0.0.1:8765/news",
    var statisticsUrl: String = "http://127.0.0.1:8765/stats",
    var enterpriseConfigUrl: String = "http://127.0.0.1:8765/enterprise",
    var toolsFeedUrl: String = "http://127.0.0.1:8765/tools",
) {
    fun setChannelHistory(value: Int) {
        channelHistory = value
    }

    fun setDefaultOpenItem(projectPath: String, applicationType: String, channelId: String) {
        // Replaces any tool set earlier for the same path; the exact path string is the key.
        defaultOpenItems[projectPath] = ApplicationIdAndChannel(applicationType, channelId)
    }

    fun setSpecialProject(projectPath: String, kind: String, value: Boolean) {
        // The set for a kind is made on first use. Removing the last path leaves an empty set
        // behind, and adding a path twice changes nothing.
        val paths = specialProjects.getOrPut(kind) { mutableSetOf() }
        if (value) paths.add(projectPath) else paths.remove(projectPath)
    }

    /**
     * reuseWindowTimeoutMillis defaults to 60,000 ms, that is 60 seconds.
     */
    data class Internal(
        var enabled: Boolean = false,
        var graphicsApi: GraphicsApi = GraphicsApi.Default,
        var reuseWindowTimeoutMillis: Long = 60_000,
        var showInstalledBuild: Boolean = false,
        var showManuallyInstalledBuild: Boolean = false,
    )

    data class Proxy(
        var type: ProxyType = ProxyType.SYSTEM,
        var host: String = "",
        var port: Int = 0,
        var configurationUrl: String = "",
        val auth: Auth = Auth(),
    )

    data class Auth(var username: String = "", var password: String = "")

    data class ShellScripts(var enabled: Boolean = false, var location: String? = null) {
        /**
         * Without the rename, this setter would be named setEnabled, the same JVM name as the
         * setter of enabled.
         */
        @set:JvmName("setIsEnabled")
        var isEnabled: Boolean
            get() = enabled
            set(value) {
                // isEnabled has no field of its own; reading and writing it both go to enabled.
                enabled = value
            }
    }

    data class Statistics(var enabled: Boolean = false)

    data class Tools(var restartDockWhenUpdated: Boolean = false, var updateAllAutomatically: Boolean = false)

    data class Ui(
        var theme: Theme = Theme.Auto,
        var language: UILanguage = UILanguage.en,
        var hotkey: String? = null,
        var windowMode: Boolean = false,
    )

    data class Update(var installAutomatically: Boolean = false, var filter: UpdateFilter = UpdateFilter())

    /**
     * With no filter set, updates follow the quality whose id and name are "release".
     */
    data class UpdateFilter(val quality: ApplicationQuality = ApplicationQuality(id = "release", name = "release"))
}

enum class Theme {
    Light,
    Dark,
    Auto,
}

/** Languages of the UI; the name is the locale tag. */
enum class UILanguage(val title: String) {
    en("English"),
    ja("日本語"),
    ko("한국어"),
    zh_CN("简体中文"),
}

enum class ProxyType {
    DISABLED,
    SYSTEM,
    SOCKS,
    HTTP,
    AUTOMATIC,
}

enum class GraphicsApi {
    Default,
    Direct3D,
    Metal,
    OpenGL,
    Software,
}
