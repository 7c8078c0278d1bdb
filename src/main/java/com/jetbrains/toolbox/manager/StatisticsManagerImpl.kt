/*
 * Records analytics events as newline-delimited JSON appended to a local log, and uploads the part
 * of that log not yet sent. The event, whatsNew and sendEvent overloads reduce their arguments to
 * a group name and a string map, and all of them end in record, which appends only while
 * statistics are enabled in settings. forcedDumpJBAnalytics reads from the byte offset stored in
 * `sent` to the end of the log and POSTs that text; only on HTTP 200 does it store the new end
 * offset, so lines are not sent twice. record and the read step lock the same instance, so within
 * this instance a read never sees a half-written line.
 */
package com.jetbrains.toolbox.manager

import com.google.gson.Gson
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.httpClientBuilder
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.analytics.ValueData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Writes each event, while statistics are enabled, as a JSON line to the event log `<data>/statistics/events.log`;
 * sending posts the lines not sent yet to the statistics receiver
 * (address: [com.jetbrains.toolbox.datamodel.SelfSettings.statisticsUrl]).
 */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    private val osIntegration: OSIntegrationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : StatisticsManager {
    /**
     * Only ever appended to by this class; the number kept in `sent` is a byte offset into this
     * file.
     */
    private val log = File(dataDir, "statistics/events.log")
    /** How many bytes of the log have been sent. */
    private val sent = File(dataDir, "statistics/sent")
    private val gson = Gson()
    private val client = httpClientBuilder().build()

    /**
     * Only a ValueData.URL value adds a field, under "url"; any other value kind is dropped.
     * Because the pair list is added after action.fields, a "url" already in the fields is
     * replaced by the value's URL.
     */
    override fun event(counter: Counters.UI, action: EventData, value: ValueData?) =
        record(counter.name, action.fields + listOfNotNull((value as? ValueData.URL)?.let { "url" to it.url }))

    /**
     * A null source adds an empty EventData, so the event then carries only action, generator and
     * version.
     */
    override fun whatsNew(action: EventAction, generator: EventGenerator, version: String, source: EventSource?) =
        event(Counters.UI.WhatsNew, action + generator + EventData("version" to version) + (source ?: EventData(emptyMap())))

    override fun whatsNew(action: EventAction, generator: EventGenerator, item: ApplicationManagerModelRemoteFeedItem, source: EventSource?) =
        event(Counters.UI.WhatsNew, action + generator + EventData.Tool(item.applicationType) + EventData.Build(item.build) + (source ?: EventData(emptyMap())))

    override fun sendEvent(category: String, eventId: String) = record(category, mapOf("event" to eventId))

    override suspend fun forcedDumpJBAnalytics() = withContext(Dispatchers.IO) {
        // Taken under the same monitor as record, so the captured end offset always falls after a
        // complete line.
        val (lines, end) = synchronized(this@StatisticsManagerImpl) {
            if (!log.exists()) return@withContext
            RandomAccessFile(log, "r").use { file ->
                file.seek(minOf(sent.takeIf { it.exists() }?.readText()?.toLongOrNull() ?: 0, file.length()))
                // Reads every byte from the offset to the end and pairs the text with the length
                // at that moment. Example: sent holds 120 and the log is 300 bytes, so 180 bytes
                // are sent and 300 becomes the new offset.
                String(ByteArray((file.length() - file.filePointer).toInt()).also(file::readFully), Charsets.UTF_8) to file.length()
            }
        }
        // Nothing new since the last successful send, so no request is made.
        if (lines.isEmpty()) return@withContext
        val request = HttpRequest.newBuilder(URI(settingsManager.settings.statisticsUrl + "/events"))
            .header("Content-Type", "application/x-ndjson").POST(HttpRequest.BodyPublishers.ofString(lines)).build()
        try {
            val response = client.send(request, HttpResponse.BodyHandlers.ofString())
            // Any status other than 200, including other 2xx codes, is treated as failure, so the
            // offset stays put and the same lines are sent again next time.
            if (response.statusCode() != 200) throw IOException("Statistics receiver: HTTP ${response.statusCode()}")
            // Written only after success; events appended after the read lie beyond `end` and go
            // out with the next call.
            sent.writeText(end.toString())
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the caller never sees them.
            Logger.warn(e) { "Cannot send the statistics" }
        }
    }

    override suspend fun openEventLog() {
        withContext(Dispatchers.IO) {
            // Creates the directory and an empty log when none exists, so the OS has a file to
            // open even before any event was recorded; an existing log is left untouched.
            log.parentFile.mkdirs()
            log.createNewFile()
        }
        osIntegration.openPath(log.path)
    }

    @Synchronized
    private fun record(group: String, fields: Map<String, String>) {
        // With statistics disabled the event is dropped, not queued for later.
        if (!settingsManager.settings.statistics.enabled) return
        log.parentFile.mkdirs()
        // One JSON object per line holding the time in milliseconds, the group and the fields; the
        // trailing newline keeps the file in the line-per-event form the upload declares as its
        // content type.
        log.appendText(gson.toJson(mapOf("time" to System.currentTimeMillis(), "group" to group, "data" to fields)) + "\n")
    }
}
