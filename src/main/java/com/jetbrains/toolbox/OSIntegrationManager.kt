package com.jetbrains.toolbox

import java.io.File

/** Opens URLs, files and folders with the system, and uses its clipboard. */
interface OSIntegrationManager {
    val fileManagerName: String
    val fromClipboard: String

    fun openUrl(url: String)

    /**
     * By default both open through openUrl.
     */
    suspend fun open(url: String) = openUrl(url)

    fun openFileOrUrl(url: String) = openUrl(url)

    fun openPath(path: String)

    fun openSystemProxySettings()

    suspend fun openLogFile()

    /** Shows the newest log file in [logsDir]; false when there is none. */
    suspend fun locateToolLogFile(logsDir: File): Boolean

    /**
     * Removes the system integration that the detected tool of this type and channel left behind.
     */
    suspend fun removeOsIntegration(applicationType: String, channelId: String)

    fun setToClipboard(text: String)
}
