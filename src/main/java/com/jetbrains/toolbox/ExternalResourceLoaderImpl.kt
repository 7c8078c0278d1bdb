/*
 * Returns resource bytes for a URL, fetching on the IO dispatcher. Only between startSession and
 * endSession, it keeps each successful result keyed by the exact URL string.
 */
package com.jetbrains.toolbox

import jewel.DataURL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** Loads the images of HTML views from data:, file: and http(s): URLs; keeps them while a session lasts. */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    /**
     * Null outside a session, so load then neither reads nor stores; startSession replaces it,
     * dropping earlier entries.
     */
    @Volatile
    private var cache: MutableMap<String, ByteArray>? = null

    override fun startSession() {
        cache = ConcurrentHashMap()
    }

    override fun endSession() {
        cache = null
    }

    /**
     * A fetch that throws gives null, which is not cached.
     */
    override suspend fun load(uri: String): ByteArray? = cache?.get(uri)
        ?: withContext(Dispatchers.IO) { runCatching { fetch(uri) }.getOrNull() }?.also { cache?.put(uri, it) }

    private fun fetch(uri: String): ByteArray {
        if (!uri.startsWith("data:", ignoreCase = true)) return URI(uri).toURL().openStream().use { it.readBytes() }
        val comma = uri.indexOf(',')
        val data = uri.substring(comma + 1)
        // Only the part before the first comma is checked, e.g. data:image/png;base64,AAAA decodes
        // AAAA.
        return if (uri.substring(0, comma).endsWith(";base64", ignoreCase = true)) {
            Base64.getMimeDecoder().decode(data)
        } else {
            DataURL(uri.substring(5, comma), false, data).rawData()
        }
    }
}
