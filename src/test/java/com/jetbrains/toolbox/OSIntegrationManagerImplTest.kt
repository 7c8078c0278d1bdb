/*
 * Checks that locateToolLogFile returns false both for an empty directory and for a path that does
 * not exist.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import java.io.File
import java.nio.file.Files

class OSIntegrationManagerImplTest {
    @Test
    fun locatingAToolLogFindsNoneInAnEmptyOrMissingFolder() = runBlocking {
        val dir = Files.createTempDirectory("os").toFile()
        val os = OSIntegrationManagerImpl(dir)
        assertFalse(os.locateToolLogFile(dir))
        assertFalse(os.locateToolLogFile(File(dir, "missing")))
    }
}
