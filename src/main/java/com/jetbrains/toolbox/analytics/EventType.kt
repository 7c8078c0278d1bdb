package com.jetbrains.toolbox.analytics

/**
 * Which kind of tool entry the event is about.
 */
sealed class EventType(val value: String) : EventData("type" to value) {
    /**
     * Adds type=<value>; the string is what is recorded, not the object name.
     */
    object ChildInstalled : EventType("ChildInstalled")
    object Element : EventType("Element")
    object Installed : EventType("Installed")
    object ManuallyInstalled : EventType("ManuallyInstalled")
    object Online : EventType("Online")
}
