/*
 * Exposes whether the dark theme is on, and the native theme callback.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.interop.ThemeCallback

interface ThemeManager {
    val isDarkTheme: Boolean
    val nativeThemeCallback: ThemeCallback
}
