/*
 * Drives UpdateManagerImpl against an update feed served locally under /update, with current
 * version 1.0 and one temp data dir shared by every manager the test builds. Each scenario writes
 * settings.json first, so a new manager on the same dir acts like a restart that rereads both the
 * settings and the installed builds. checked() waits for the first feed check, and the tests then
 * compare the offered version, the install layout under app/ and the switch between the release
 * and eap quality filters.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class UpdateManagerImplTest {
    /**
     * The test builds its URLs from the port the server actually bound, read from server.address.
     */
    private val server = standin.start(0)
    private val dir = Files.createTempDirectory("update").toFile()

    @After
    fun stop() = server.stop(0)

    private fun settings(update: String): SettingsManagerImpl {
        // Overwrites settings.json on every call, so the manager built next sees only this update
        // block and this server's feed URL.
        File(dir, "settings.json").writeText("""{"updateFeedUrl":"http://127.0.0.1:${server.address.port}/update","update":$update}""")
        return SettingsManagerImpl(dir)
    }

    private fun manager(update: String) = UpdateManagerImpl(settings(update), "1.0", dir)

    private suspend fun UpdateManagerImpl.checked(): UpdateInfo {
        // A status whose filter has no levels is taken as not yet checked; this polls up to 100
        // times at 50 ms, about 5 seconds, and returns the status whatever it is then, so a failed
        // check shows up in the asserts rather than as a timeout.
        repeat(100) { if (status.value.filter.levels.isEmpty()) delay(50) }
        return status.value
    }

    @Test
    fun updateInstallsTheNewerBuildForGood() = runBlocking {
        val release = manager("""{"installAutomatically":false}""")
        val status = release.checked()
        assertTrue(status.updateAvailable)
        assertEquals("1.1", status.version)
        assertEquals("1.0", status.currentFeedItem!!.version)
        release.update(auto = false)
        // The new build is unpacked under app/tools-app-1.1, and its launch script must be
        // executable.
        assertTrue(File(dir, "app/tools-app-1.1/bin/tools-app.sh").canExecute())
        assertEquals("1.1", release.status.value.current)
        assertFalse(release.status.value.updateAvailable || release.status.value.updateRunning)
        // After a restart 1.1 is the current version, and the early access level offers the preview build
        val restarted = manager("""{"installAutomatically":false}""").checked()
        assertEquals("1.1", restarted.currentFeedItem!!.version)
        assertFalse(restarted.updateAvailable)
        // Same dir, but the filter asks for the eap quality, so the feed's 1.2 build is offered
        // over the installed 1.1.
        val eap = manager("""{"installAutomatically":false,"filter":{"quality":{"id":"eap","name":"eap"}}}""").checked()
        assertTrue(eap.updateAvailable)
        assertEquals("1.2", eap.version)
    }

    @Test
    fun checksInstallTheUpdateThemselvesOnlyWhenTheUserChoseSo() = runBlocking {
        val settings = settings("""{"installAutomatically":false}""")
        val manager = UpdateManagerImpl(settings, "1.0", dir)
        assertTrue(manager.checked().updateAvailable) // offered, not installed
        // No updates folder yet: with installAutomatically false the check only offers the build.
        assertFalse(File(dir, "updates").exists())
        // The next line asserts with no wait, so this test relies on updateSettings returning only
        // after the automatic install has made 1.1 current.
        settings.updateSettings { it.update.installAutomatically = true }
        assertEquals("1.1", manager.status.value.current)
        // With the early access level, the next start installs the preview build without a click
        val eap = manager("""{"installAutomatically":true,"filter":{"quality":{"id":"eap","name":"eap"}}}""")
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 50 ms until 1.2 is current or 10 seconds pass; the assert below then reports
        // a timeout as a wrong version.
        while (eap.status.value.current != "1.2" && System.currentTimeMillis() < deadline) delay(50)
        assertEquals("1.2", eap.status.value.current)
    }
}
