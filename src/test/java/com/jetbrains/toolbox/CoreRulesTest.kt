/*
 * Covers small shared rules: numeric version ordering, named placeholders in tra, Signal delivery
 * stopping after dispose, settings copies that keep their values, and file sizes in readable
 * units.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.i18n.tra
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    @Test
    fun versionsCompareNumberByNumber() {
        assertTrue(Version("241.200") > Version("241.100"))
        // 10 beats 9 by number, where text order would put 9 first; 1.0 equals 1, so a trailing
        // zero part makes no difference.
        assertTrue(Version("2024.1.10") > Version("2024.1.9"))
        assertEquals(0, Version("1.0").compareTo(Version("1")))
    }

    @Test
    fun traPutsEachArgumentInItsPlace() {
        // A placeholder with no matching argument, {other}, stays as written.
        assertEquals("Alpha 2024.1 / {other}", getI18n().tra("{name} {version} / {other}", "name" to "Alpha", "version" to "2024.1"))
    }

    @Test
    fun aSignalDeliversUntilItsSubscriptionIsDisposed() = runBlocking {
        val signal = Signal<Int>()
        val seen = mutableListOf<Int>()
        val subscription = signal.slot.subscribe { seen += it }
        signal.fire(1)
        subscription.dispose()
        signal.fire(2)
        assertEquals(listOf(1), seen)
    }

    @Test
    fun aSettingsCopyStaysAsItWasWhileTheSettingsChange() = runBlocking {
        val manager = SettingsManagerImpl(Files.createTempDirectory("settings").toFile())
        val copy = manager.getSettingsCopy(true)
        manager.updateSettings { it.autostart = false; it.statistics.enabled = true }
        // The copy was taken before the update and must not see its change.
        assertFalse(copy.statistics.enabled)
        assertTrue(manager.settings.statistics.enabled)
    }

    @Test
    fun fileSizesReadInTheLargestWholeUnit() {
        assertEquals("512 B", humanFileSize(512, 1))
        // 1572864 is 1.5 × 1048576, so the result is MB with one decimal; String.format gives the
        // expected text the locale's decimal mark.
        assertEquals(String.format("%.1f MB", 1.5), humanFileSize(1572864, 1))
    }
}
