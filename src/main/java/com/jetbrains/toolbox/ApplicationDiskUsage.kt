package com.jetbrains.toolbox

import kotlinx.coroutines.flow.StateFlow

/** Disk space taken by old builds and by the download cache. */
interface ApplicationDiskUsage {
    val diskUsage: StateFlow<DiskUsage>

    suspend fun clearDownloadCache()

    /**
     * Both sizes are in bytes and stay at zero until the first measurement.
     */
    data class DiskUsage(
        val oldBuildsBytes: Long = 0,
        val downloadCacheBytes: Long = 0,
    )
}
