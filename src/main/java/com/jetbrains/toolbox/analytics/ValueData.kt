package com.jetbrains.toolbox.analytics

/**
 * Value that goes with an event.
 */
sealed class ValueData {
    /**
     * Holds a URL; unlike the EventData parts, it adds no field of its own.
     */
    class URL(val url: String) : ValueData()
}
