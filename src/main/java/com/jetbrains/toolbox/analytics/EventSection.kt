package com.jetbrains.toolbox.analytics

/**
 * Settings section an event belongs to.
 */
sealed class EventSection(val value: String) : EventData("section" to value) {
    /**
     * Adds section=<value> to an event.
     */
    object Configuration : EventSection("Configuration")
    object Internal : EventSection("Internal")
}
