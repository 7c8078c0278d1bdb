/*
 * Checks that the three tool-section flags and the last shown What's New version, set through one
 * StorageManagerImpl, are read back by a second instance on the same directory.
 */
package com.jetbrains.toolbox.manager

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.nio.file.Files

class StorageManagerImplTest {
    @Test
    fun sectionsAndWhatsNewVersionAreKeptAcrossRestarts() = runBlocking {
        val dir = Files.createTempDirectory("storage").toFile()
        val storage = StorageManagerImpl(dir)
        storage.update { it.setDisplayManualTools(false) }
        storage.update { it.setDisplayOnlineTools(false) }
        storage.update { it.displayAvailableTools = false }
        storage.lastShownWhatsNewVersion = "2.1"
        // A new instance has only the directory to read from, so these checks pass only if every
        // update above was written to disk.
        val reread = StorageManagerImpl(dir)
        assertFalse(reread.storage.displayManuallyInstalledTools)
        assertFalse(reread.storage.displayOnlineTools)
        assertFalse(reread.storage.displayAvailableTools)
        assertEquals("2.1", reread.lastShownWhatsNewVersion)
    }
}
