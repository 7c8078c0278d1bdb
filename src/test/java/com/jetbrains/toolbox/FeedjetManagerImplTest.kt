/*
 * Runs FeedjetManagerImpl over a real ApplicationManagerImpl whose settings point the news and
 * tools feeds at a server from standin.start(0). The test waits for proposals and installs the
 * first one through installFeedjet. It then checks that a second subscription is offered nothing
 * that was already proposed.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class FeedjetManagerImplTest {
    private val server = standin.start(0)

    @After
    fun stop() = server.stop(0)

    @Test
    fun proposesEachNewToolOnceAndInstallsTheAcceptedOne() = runBlocking {
        val dir = Files.createTempDirectory("feedjet").toFile()
        val url = "http://127.0.0.1:${server.address.port}"
        // Written before SettingsManagerImpl is built, so the manager starts with these feed URLs.
        File(dir, "settings.json").writeText("""{"newsFeedUrl":"$url/news","toolsFeedUrl":"$url/tools"}""")
        val settings = SettingsManagerImpl(dir)
        val apps = ApplicationManagerImpl(settings, OSIntegrationManagerImpl(dir), dir)
        val feedjet = FeedjetManagerImpl(settings, apps)
        val proposed = CopyOnWriteArrayList<RemoteFeedItem>()
        feedjet.proposeInstallItem { proposed += it }
        // Polls up to 100 times at 50 ms for both proposals and a filled remote list.
        repeat(100) { if (proposed.size < 2 || apps.state.value.remote.isEmpty()) delay(50) }
        assertEquals(listOf("alpha-ide", "beta-ide"), proposed.map { it.applicationType })
        feedjet.installFeedjet(proposed[0])
        repeat(200) { if (apps.state.value.local.isEmpty()) delay(50) }
        assertEquals("alpha-ide", apps.state.value.local.single().feedItem.applicationType)
        // Asked again: nothing proposed twice
        feedjet.proposeInstallItem { proposed += it }
        delay(500)
        // Still two after half a second: subscribing again proposed neither tool a second time.
        assertEquals(2, proposed.size)
    }
}
