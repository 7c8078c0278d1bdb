package com.jetbrains.toolbox

/**
 * Loads external resources from URIs.
 */
interface ExternalResourceLoader {
    /**
     * Starts a new loading session.
     */
    fun startSession() {}

    /**
     * Ends the current loading session.
     */
    fun endSession() {}

    /**
     * Loads a resource from the given [uri].
     */
    suspend fun load(uri: String): ByteArray?
}
