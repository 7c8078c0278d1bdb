/*
 * Checks that ExternalResourceLoaderImpl decodes data: URLs, both plain and base64, and that HTTP
 * results fetched during a session are served from memory after the server stops, until
 * endSession.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ExternalResourceLoaderImplTest {
    @Test
    fun loadsDataAndHttpUrlsAndKeepsThemForTheSession() = runBlocking {
        val loader = ExternalResourceLoaderImpl()
        // Percent escapes decode, but + stays a plus.
        assertEquals("a b+", String(loader.load("data:text/plain,a%20b+")!!))
        assertEquals("hi", String(loader.load("data:image/png;base64,aGk=")!!))
        val server = standin.start(0)
        val url = "http://127.0.0.1:${server.address.port}/tools"
        loader.startSession()
        val feed = loader.load(url)!!
        server.stop(0)
        assertArrayEquals(feed, loader.load(url))
        loader.endSession()
        // With the session ended and the server stopped, the load yields null.
        assertNull(loader.load(url))
    }
}
