package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/** Proposes and installs items offered by the feed. */
interface FeedjetManager {
    /**
     * Installs the item's build of its application type.
     */
    suspend fun installFeedjet(item: RemoteFeedItem)

    /**
     * Each call also starts a new read of the feed.
     */
    fun proposeInstallItem(handler: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem>
}
