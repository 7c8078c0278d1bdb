/*
 * Subscribes the handler, then fetches the news feed in the background and fires a proposal for
 * each feed item that is not installed and not yet proposed. Each call fetches the feed again,
 * while the proposed set is shared across calls and keeps repeats out.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * Proposes, once each, the tools the news feed (address: [com.jetbrains.toolbox.datamodel.SelfSettings.newsFeedUrl])
 * suggests and that are not installed; installs an accepted one with the [applicationManager].
 */
class FeedjetManagerImpl(
    private val settingsManager: SettingsManager,
    private val applicationManager: ApplicationManager,
) : FeedjetManager {
    private data class News(val items: List<RemoteFeedItem> = emptyList())

    private val client = httpClientBuilder().build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val proposals = Signal<RemoteFeedItem>()
    /**
     * Keys are type/build; add returns false for a pair seen before, so each pair is proposed at
     * most once per instance.
     */
    private val proposed = ConcurrentHashMap.newKeySet<String>()

    override suspend fun installFeedjet(item: RemoteFeedItem) = applicationManager.installApplication(item.applicationType, item.build)

    override fun proposeInstallItem(handler: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem> {
        val subscription = proposals.slot.subscribe(handler)
        scope.launch {
            val news = try {
                withContext(Dispatchers.IO) {
                    client.getJson(settingsManager.settings.newsFeedUrl + "/feed", News::class.java, "News feed")
                }
            } catch (e: Exception) {
                Logger.warn(e) { "Cannot read the news feed" }
                // A failed fetch is logged and proposes nothing; the subscription is still
                // returned.
                return@launch
            }
            // Matched by type only, so any installed build hides every build the feed offers for
            // that type.
            val installed = applicationManager.state.value.local.map { it.feedItem.applicationType }
            news.items.filter { it.applicationType !in installed && proposed.add("${it.applicationType}/${it.build}") }
                .forEach { proposals.fire(it) }
        }
        return subscription
    }
}
