/*
 * Each source is a singleton event part that sets the key source. When parts are combined with
 * plus, the right-hand part wins on that key.
 */
package com.jetbrains.toolbox.analytics

/**
 * Where in the window the event started.
 */
sealed class EventSource(val value: String) : EventData("source" to value) {
    object Header : EventSource("Header")
    object OtherVersions : EventSource("OtherVersions")
    object ToolOverview : EventSource("ToolOverview")
    object ToolSettings : EventSource("ToolSettings")
    object ToolTab : EventSource("ToolTab")
    object ToolVersions : EventSource("ToolVersions")
    object ToolboxSettings : EventSource("ToolboxSettings")
}
