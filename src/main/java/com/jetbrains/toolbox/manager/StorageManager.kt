package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Storage

/**
 * Keeps the window's own state (visible sections, selected tab, last shown release notes) between runs.
 */
interface StorageManager {
    val storage: Storage

    /**
     * Setting it saves the storage.
     */
    var lastShownWhatsNewVersion: String

    /** Changes the storage in [block] and saves it. */
    suspend fun update(block: (Storage) -> Unit)
}
