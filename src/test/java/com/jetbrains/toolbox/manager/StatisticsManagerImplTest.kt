/*
 * Checks that the statistics manager writes UI events to its local log only while statistics are
 * enabled, and that a forced dump uploads each logged event exactly once. The settings point
 * statisticsUrl at a local HTTP server. openPath is overridden so the event log's path is captured
 * rather than opened. Uploads are counted in the server's /events response.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.File
import java.net.URI
import java.nio.file.Files

class StatisticsManagerImplTest {
    private val server = standin.start(0)
    private val url = "http://127.0.0.1:${server.address.port}/stats"

    @After
    fun stop() = server.stop(0)

    /**
     * Reads the server's /events text and counts the occurrences of "group" in it. The assertions
     * below treat each occurrence as one received event.
     */
    private fun received() = Regex("\"group\"").findAll(URI("$url/events").toURL().readText()).count()

    @Test
    fun eventsRecordedOnlyWhileEnabledAndSentOnce() = runBlocking {
        val dir = Files.createTempDirectory("stats").toFile()
        File(dir, "settings.json").writeText("""{"statisticsUrl":"$url"}""")
        val settings = SettingsManagerImpl(dir)
        var openedPath = ""
        val os = object : OSIntegrationManager by OSIntegrationManagerImpl(dir) {
            override fun openPath(path: String) { openedPath = path }
        }
        val stats = StatisticsManagerImpl(settings, os, dir)
        // The server may already hold events, so every later count is compared with this baseline
        // rather than zero.
        val before = received()
        stats.event(Counters.UI.Tools, EventAction.UpdateAll)
        stats.openEventLog()
        // settings.json sets only statisticsUrl, and this empty log shows that statistics start
        // off and the first event was dropped.
        assertEquals("", File(openedPath).readText())
        settings.updateSettings { it.statistics.enabled = true }
        stats.event(Counters.UI.Tools, EventAction.UpdateAll)
        stats.sendEvent("category", "id")
        // Two lines: one for the UpdateAll event and one for sendEvent.
        assertEquals(2, File(openedPath).readLines().size)
        stats.forcedDumpJBAnalytics()
        assertEquals(before + 2, received())
        // A second dump adds nothing on the server, so events already sent are not sent again.
        stats.forcedDumpJBAnalytics()
        assertEquals(before + 2, received())
        settings.updateSettings { it.statistics.enabled = false }
        stats.event(Counters.UI.Tools, EventAction.UpdateAll)
        // Once statistics are disabled again, the new event is not logged.
        assertEquals(2, File(openedPath).readLines().size)
    }
}
