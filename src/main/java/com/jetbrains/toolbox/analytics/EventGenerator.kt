/*
 * Each generator is a singleton event part stored under the key generator, combined with other
 * parts through plus.
 */
package com.jetbrains.toolbox.analytics

/**
 * How the user did it.
 */
sealed class EventGenerator(val value: String) : EventData("generator" to value) {
    object Contextual : EventGenerator("Contextual")
    object Hotkey : EventGenerator("Hotkey")
    object Keyboard : EventGenerator("Keyboard")
    object Mouse : EventGenerator("Mouse")
}
