package com.jetbrains.toolbox.interop

/**
 * Told whether the system theme is dark, and again whenever it changes.
 */
fun interface ThemeCallback {
    /**
     * A fun interface, so a lambda can be passed as the callback.
     */
    fun invoke(dark: Boolean)
}
