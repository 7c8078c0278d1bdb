package com.jetbrains.toolbox.analytics

/**
 * Tab of a tool page an event happened on.
 */
sealed class Tab(val value: String) : EventData("tab" to value) {
    /**
     * Adds tab=<value>. This is a separate type from the main page's Tab enum.
     */
    object About : Tab("About")
    object Overview : Tab("Overview")
    object Settings : Tab("Settings")
    object Versions : Tab("Versions")
}
