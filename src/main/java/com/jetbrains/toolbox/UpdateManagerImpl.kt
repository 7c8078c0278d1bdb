package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.demo.AppSignals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Checks the app's update feed (address: [com.jetbrains.toolbox.datamodel.SelfSettings.updateFeedUrl]) for a newer
 * build of the update quality the user picked, and downloads it into `<data>/updates/`.
 */
class UpdateManagerImpl(
    private val settingsManager: SettingsManager,
    private val currentVersion: String = "1.0",
    private val dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : UpdateManager {
    private data class Build(val quality: String = "", val url: String = "", val item: RemoteFeedItem? = null)
    private data class Feed(val levels: List<ApplicationQuality> = emptyList(), val builds: List<Build> = emptyList())

    private val client = HttpClient.newHttpClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val status = MutableStateFlow(UpdateInfo(currentVersion, currentVersion, currentVersion))

    init {
        scope.launch { check() }
        settingsManager.settingsChanged { (old, new) ->
            if (old.update.filter != new.update.filter || old.updateFeedUrl != new.updateFeedUrl) check()
        }
    }

    override suspend fun update(auto: Boolean) {
        val build = check() ?: return
        if (auto && !settingsManager.settings.update.installAutomatically) return
        status.value = status.value.copy(updateRunning = true)
        try {
            val file = File(dataDir, "updates/" + build.url.substringAfterLast('/'))
            if (!file.exists()) withContext(Dispatchers.IO) {
                val response = client.send(HttpRequest.newBuilder(URI(build.url)).build(), HttpResponse.BodyHandlers.ofInputStream())
                if (response.statusCode() != 200) throw IOException("Update download failed: HTTP ${response.statusCode()}")
                file.parentFile.mkdirs()
                val part = File(file.path + ".part")
                response.body().use { part.outputStream().use(it::copyTo) }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            if (auto) scope.launch { AppSignals.errors.fire(status.value.nameAndVersion) }
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot download the update" }
        } finally {
            status.value = status.value.copy(updateRunning = false)
        }
    }

    /** Reads the feed into [status]; returns the newer build when there is one. */
    private suspend fun check(): Build? {
        val feed = try {
            withContext(Dispatchers.IO) {
                client.getJson(settingsManager.settings.updateFeedUrl + "/feed", Feed::class.java, "Update feed")
            }
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot read the update feed" }
            return null
        }
        val selected = settingsManager.settings.update.filter.quality.id
        val maxOrder = feed.levels.firstOrNull { it.id == selected }?.order ?: 0
        val allowed = feed.levels.filter { it.order <= maxOrder }.map { it.id }
        val newest = feed.builds.filter { it.quality in allowed && it.item != null }.maxByOrNull { Version(it.item!!.version) }
            ?.takeIf { Version(it.item!!.version) > Version(currentVersion) }
        val current = feed.builds.firstOrNull { it.item?.version == currentVersion }?.item
        val shown = newest?.item ?: current
        status.value = UpdateInfo(
            current = currentVersion,
            version = shown?.version ?: currentVersion,
            nameAndVersion = shown?.let { "${it.name} ${it.version}" } ?: currentVersion,
            currentFeedItem = current,
            filter = UpdateInfo.Filter(feed.levels),
            updateAvailable = newest != null,
            updateRunning = status.value.updateRunning,
            whats_new = shown?.whatsNew,
        )
        return newest
    }
}
