/*
 * Keeps a disk-usage figure current by measuring again on every value of the tool manager's model
 * and after the download cache is cleared. A coroutine started at construction collects the
 * model's state flow. Each measurement walks the old build folders and the cache folder on the IO
 * dispatcher. Both paths replace the same flow value, so the measurement that finishes last is the
 * one shown.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption

/**
 * Measures the old builds of the installed tools (the other installed builds, each in the folder named by its build
 * beside the current build's folder) and the download cache (`<data>/download-cache`); measures again when the tools
 * list changes.
 */
class ApplicationDiskUsageImpl(
    private val applicationManager: ApplicationManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : ApplicationDiskUsage {
    private val cacheDir = File(dataDir, "download-cache")
    private val usage = MutableStateFlow(ApplicationDiskUsage.DiskUsage())
    override val diskUsage: StateFlow<ApplicationDiskUsage.DiskUsage> = usage

    init {
        // Nothing keeps this scope, so nothing here ever cancels the collection. Each new model
        // value runs a full disk walk before the next value is handled.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            applicationManager.state.collect { usage.value = measure(it) }
        }
    }

    override suspend fun clearDownloadCache() = withContext(Dispatchers.IO) {
        // Only the cache folder's children are deleted, so the folder itself stays. listFiles
        // gives null when the folder is missing, and then nothing is deleted.
        cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        usage.value = measure(applicationManager.state.value)
    }

    private fun measure(model: ModelJson): ApplicationDiskUsage.DiskUsage {
        val currentBuilds = model.local.map { File(it.fullPath) }.toSet()
        // For each local entry, every installed build name of remote entries of the same type
        // becomes a sibling of that entry's folder, and the current folders are then removed.
        // Example: a local entry at apps/x/ch-1/201 with installed builds [200, 201] gives
        // ch-1/200 and ch-1/201, and subtracting 201 leaves 200. The set keeps a folder reached
        // from two entries from being counted twice.
        val oldBuilds = model.local.flatMap { entry ->
            model.remote.filter { it.feedItem.applicationType == entry.feedItem.applicationType }
                .flatMap { it.installedBuilds }
                .map { File(File(entry.fullPath).parentFile, it) }
                .filter { it.isDirectory }
        }.toSet() - currentBuilds
        return ApplicationDiskUsage.DiskUsage(oldBuilds.sumOf { sizeOf(it) }, sizeOf(cacheDir))
    }

    private fun sizeOf(file: File): Long {
        // A missing path counts as zero. Only regular files are summed, and symbolic links are not
        // followed, so a link's target is never counted. use closes the stream that Files.walk
        // opens.
        if (!file.exists()) return 0
        return Files.walk(file.toPath()).use { paths ->
            paths.filter { Files.isRegularFile(it, LinkOption.NOFOLLOW_LINKS) }.mapToLong { Files.size(it) }.sum()
        }
    }
}
