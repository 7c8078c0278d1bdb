package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.WhatsNew
import kotlinx.coroutines.flow.StateFlow

/** Updates the app itself. */
interface UpdateManager {
    /**
     * Holds the latest [UpdateInfo], so new collectors get it at once.
     */
    val status: StateFlow<UpdateInfo>

    /**
     * [auto] marks a call the app started itself rather than the user.
     */
    suspend fun update(auto: Boolean)
}

/** The app's own version and the update available for it. */
data class UpdateInfo(
    val current: String,
    val version: String,
    val nameAndVersion: String,
    val currentFeedItem: RemoteFeedItem? = null,
    val filter: Filter = Filter(),
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    val whats_new: WhatsNew? = null,
) {
    /** The update quality levels the user can pick from. */
    data class Filter(val levels: List<ApplicationQuality> = emptyList())
}
