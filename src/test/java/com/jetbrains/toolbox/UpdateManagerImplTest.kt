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
    private val server = standin.start(0)
    private val dir = Files.createTempDirectory("update").toFile()

    @After
    fun stop() = server.stop(0)

    private fun manager(settings: String): UpdateManagerImpl {
        File(dir, "settings.json").writeText("""{"updateFeedUrl":"http://127.0.0.1:${server.address.port}/update","update":$settings}""")
        return UpdateManagerImpl(SettingsManagerImpl(dir), "1.0", dir)
    }

    private suspend fun UpdateManagerImpl.checked(): UpdateInfo {
        repeat(100) { if (status.value.filter.levels.isEmpty()) delay(50) }
        return status.value
    }

    @Test
    fun statusCheckAndUpdateDownloadTheNewerBuild() = runBlocking {
        val release = manager("""{"installAutomatically":false}""")
        val status = release.checked()
        assertTrue(status.updateAvailable)
        assertEquals("1.1", status.version)
        assertEquals("1.0", status.currentFeedItem!!.version)
        release.update(auto = true) // not while updates are installed by hand
        assertFalse(File(dir, "updates").exists())
        release.update(auto = false)
        assertTrue(File(dir, "updates/tools-app-1.1.200.zip").length() > 0)
        assertFalse(release.status.value.updateRunning)
        // The early access level also offers the preview build, and auto updates download it
        val eap = manager("""{"installAutomatically":true,"filter":{"quality":{"id":"eap","name":"eap"}}}""")
        assertEquals("1.2", eap.checked().version)
        eap.update(auto = true)
        assertTrue(File(dir, "updates/tools-app-1.2.300.zip").exists())
    }
}
