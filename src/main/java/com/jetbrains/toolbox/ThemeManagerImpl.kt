/*
 * Works out whether the UI is dark by combining the theme chosen in settings with the system dark
 * flag reported through a native callback. Both inputs are cached in fields, and a change to
 * either one re-runs evaluateTheme, which writes the Compose-observable isDarkTheme.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback

internal class ThemeManagerImpl(settingsManager: SettingsManager) : ThemeManager {
    override var isDarkTheme: Boolean by mutableStateOf(false)
        private set
    private var userSelectedTheme: Theme = settingsManager.settings.ui.theme
    private var systemIsDark = false

    init {
        evaluateTheme()

        settingsManager.settingsChanged { (_, settings) ->
            userSelectedTheme = settings.ui.theme
            evaluateTheme()
        }
    }

    override val nativeThemeCallback: ThemeCallback = ThemeCallback { dark ->
        systemIsDark = dark
        evaluateTheme()
    }

    private fun evaluateTheme() {
        val isDark = when (userSelectedTheme) {
            Theme.Light -> false
            Theme.Dark -> true
            // Auto follows the last value the system reported, which stays false until the native
            // callback first fires.
            Theme.Auto -> systemIsDark
        }
        isDarkTheme = isDark
    }
}
