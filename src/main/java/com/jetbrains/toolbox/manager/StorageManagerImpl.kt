/*
 * Loads the Storage once from storage.json when constructed, or a default Storage when no file
 * exists, and rewrites the whole file after each change. Changes come through update, which holds
 * a mutex and runs on the IO dispatcher, or through the lastShownWhatsNewVersion setter, which
 * saves on the caller's thread without the mutex; save is synchronized so two writes never
 * interleave.
 */
package com.jetbrains.toolbox.manager

import com.google.gson.GsonBuilder
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.Storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File

/** Keeps the [Storage] in `<data>/storage.json`. */
class StorageManagerImpl(dataDir: File = File(StandardPaths.getAppLocalDataLocation())) : StorageManager {
    private val file = File(dataDir, "storage.json")
    private val gson = GsonBuilder().setPrettyPrinting().create()
    private val mutex = Mutex()

    /**
     * Read only at construction; later edits to the file on disk are not picked up.
     */
    override val storage: Storage =
        file.takeIf { it.isFile }?.let { gson.fromJson(it.readText(), Storage::class.java) } ?: Storage()

    override var lastShownWhatsNewVersion: String
        get() = storage.getLastShownWhatsNewVersion()
        set(value) {
            storage.setLastShownWhatsNewVersion(value)
            save()
        }

    override suspend fun update(block: (Storage) -> Unit) = mutex.withLock {
        withContext(Dispatchers.IO) {
            block(storage)
            save()
        }
    }

    @Synchronized
    private fun save() {
        file.parentFile.mkdirs()
        file.writeText(gson.toJson(storage))
    }
}
