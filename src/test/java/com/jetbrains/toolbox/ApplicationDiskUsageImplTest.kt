/*
 * Checks that ApplicationDiskUsageImpl measures the download-cache folder under the data directory
 * and that ClearDownloadCacheAction empties it. Each step polls diskUsage for up to five seconds
 * because the value updates asynchronously.
 */
package com.jetbrains.toolbox

import compose.views.settings.components.ClearDownloadCacheAction
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ApplicationDiskUsageImplTest {
    @Test
    fun measuresAndClearsTheDownloadCache() = runBlocking {
        val dir = Files.createTempDirectory("usage").toFile()
        File(dir, "download-cache/tool").mkdirs()
        // One 1000-byte file one folder down, so the reported size of 1000 must include nested
        // files.
        File(dir, "download-cache/tool/1.zip").writeBytes(ByteArray(1000))
        val settingsManager = SettingsManagerImpl(dir)
        settingsManager.updateSettings { it.toolsFeedUrl = "http://127.0.0.1:1/tools" }
        val usage = ApplicationDiskUsageImpl(ApplicationManagerImpl(settingsManager, OSIntegrationManagerImpl(dir), dir), dir)
        withTimeout(5000) { while (usage.diskUsage.value.downloadCacheBytes != 1000L) delay(20) }
        val removing = mutableStateOf(false)
        ClearDownloadCacheAction(usage, removing)()
        withTimeout(5000) { while (usage.diskUsage.value.downloadCacheBytes != 0L) delay(20) }
        // Only the contents go: download-cache itself must remain, since list() on a missing
        // folder gives null and the !! would throw.
        assertEquals(0, File(dir, "download-cache").list()!!.size)
    }
}
