package com.jetbrains.toolbox.analytics

/**
 * Fields of one usage event. Parts (action, generator, source, ...) combine with `+` into one event.
 */
open class EventData(val fields: Map<String, String>) {
    constructor(pair: Pair<String, String>) : this(mapOf(pair))

    /**
     * On a key clash the right-hand side wins: EventAction.Click + EventAction.Open keeps
     * action=Open.
     */
    operator fun plus(other: EventData): EventData = EventData(fields + other.fields)

    class Tool(applicationType: String) : EventData("tool" to applicationType)

    class Build(build: String) : EventData("build" to build)

    class Link(type: String) : EventData("link" to type)

    /**
     * Recorded as "true" or "false".
     */
    class ManuallyInstalled(value: Boolean) : EventData("manually_installed" to value.toString())
}
