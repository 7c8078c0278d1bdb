/*
 * Checks that ThemeManagerImpl's isDarkTheme follows an explicit Light or Dark setting written
 * through ThemeUpdater, and follows the native system callback once the setting is Auto. Setting
 * changes reach the manager asynchronously, so each step polls isDarkTheme every 20 ms for up to 5
 * seconds instead of asserting at once.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Theme
import compose.views.settings.components.ThemeUpdater
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.file.Files

class ThemeManagerImplTest {
    @Test
    fun themeFollowsTheSettingAndTheSystemOnAuto() = runBlocking {
        val settingsManager = SettingsManagerImpl(Files.createTempDirectory("theme").toFile())
        val theme = ThemeManagerImpl(settingsManager)
        theme.nativeThemeCallback.invoke(true)
        assertTrue(theme.isDarkTheme)
        ThemeUpdater(settingsManager, Theme.Light).update()
        withTimeout(5000) { while (theme.isDarkTheme) delay(20) }
        ThemeUpdater(settingsManager, Theme.Dark).update()
        withTimeout(5000) { while (!theme.isDarkTheme) delay(20) }
        ThemeUpdater(settingsManager, Theme.Auto).update()
        // With Auto saved, a light report from the system must turn the theme light again.
        theme.nativeThemeCallback.invoke(false)
        withTimeout(5000) { while (theme.isDarkTheme) delay(20) }
        assertFalse(theme.isDarkTheme)
    }
}
