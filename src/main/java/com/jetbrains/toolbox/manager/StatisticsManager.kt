/*
 * Declares the statistics calls the UI makes: counter events, what's-new events given either a
 * version string or a feed item, raw category and id events, an immediate send, and opening the
 * event log.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.ValueData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

/**
 * Collects usage statistics of the UI.
 */
interface StatisticsManager {
    fun event(counter: Counters.UI, action: EventData, value: ValueData? = null)

    fun whatsNew(action: EventAction, generator: EventGenerator, version: String, source: EventSource? = null)

    /**
     * Records the same event as the version overload, but takes the build's feed item instead.
     */
    fun whatsNew(action: EventAction, generator: EventGenerator, item: ApplicationManagerModelRemoteFeedItem, source: EventSource? = null)

    fun sendEvent(category: String, eventId: String)

    /** Sends the collected statistics now. */
    suspend fun forcedDumpJBAnalytics()

    suspend fun openEventLog()
}
