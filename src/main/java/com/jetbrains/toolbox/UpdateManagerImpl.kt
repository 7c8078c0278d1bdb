/*
 * Keeps the app's own version in a state flow and installs feed updates under a single lock. Each
 * update call first runs check, which reads the feed, picks the newest build allowed by the chosen
 * quality and rewrites status. Unless the call is automatic and automatic install is off, it then
 * downloads, unpacks and records that build, and checks again so that status shows the new
 * version. Automatic calls come at construction and whenever the update settings or the feed
 * address change.
 */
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Checks the app's update feed (address: [com.jetbrains.toolbox.datamodel.SelfSettings.updateFeedUrl]) for a newer
 * build of the update quality the user picked, downloads it into `<data>/updates/` and installs it: unpacked into
 * `<data>/app/`, its version recorded in `<data>/app/version.txt`, which is the current version from then on.
 * A check at start, and when the update settings change, installs the update it finds if the user chose so.
 */
class UpdateManagerImpl(
    private val settingsManager: SettingsManager,
    currentVersion: String = "1.0",
    private val dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : UpdateManager {
    /**
     * Feed entry. Quality is matched against level ids, and the last path segment of url becomes
     * the download's file name.
     */
    private data class Build(val quality: String = "", val url: String = "", val item: RemoteFeedItem? = null)
    private data class Feed(val levels: List<ApplicationQuality> = emptyList(), val builds: List<Build> = emptyList())

    private val client = httpClientBuilder().build()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serializes update calls, so the check at start and one caused by a settings change never
     * download or unpack at the same time.
     */
    private val updating = Mutex()
    private val record = File(dataDir, "app/version.txt")
    /**
     * Once an install has written the record, the recorded version takes precedence over the
     * constructor argument.
     */
    private var currentVersion = record.takeIf { it.isFile }?.readText() ?: currentVersion

    /**
     * Until the first check finishes, current, version and name all show the local version.
     */
    override val status = MutableStateFlow(this.currentVersion.let { UpdateInfo(it, it, it) })

    init {
        scope.launch { update(auto = true) }
        // Only changes to the update options or the feed address start a check. It runs as
        // automatic, so whether it installs depends on the user's choice.
        settingsManager.settingsChanged { (old, new) ->
            if (old.update != new.update || old.updateFeedUrl != new.updateFeedUrl) update(auto = true)
        }
    }

    override suspend fun update(auto: Boolean): Unit = updating.withLock {
        val build = check() ?: return
        // A manual call always installs. An automatic call stops here when automatic install is
        // off, after check has already refreshed status.
        if (auto && !settingsManager.settings.update.installAutomatically) return
        status.value = status.value.copy(updateRunning = true)
        try {
            // For example, a url ending in /app-2.0.zip gives updates/app-2.0.zip. An existing
            // file with that name is reused without downloading again.
            val file = File(dataDir, "updates/" + build.url.substringAfterLast('/'))
            if (!file.exists()) withContext(Dispatchers.IO) {
                val response = client.send(HttpRequest.newBuilder(URI(build.url)).build(), HttpResponse.BodyHandlers.ofInputStream())
                if (response.statusCode() != 200) throw IOException("Update download failed: HTTP ${response.statusCode()}")
                file.parentFile.mkdirs()
                // The download goes to a .part file and is then moved, so the final name exists
                // only for a complete file and the exists check above never reuses a half-written
                // download.
                val part = File(file.path + ".part")
                response.body().use { part.outputStream().use(it::copyTo) }
                Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            withContext(Dispatchers.IO) {
                unpack(file, record.parentFile)
                // The item is not null here, because check returns only builds that have an item.
                record.writeText(build.item!!.version)
            }
            currentVersion = build.item!!.version
            // Checks again so status shows the installed version and stops offering the same
            // build.
            check()
            // An update that a check installed on its own is told to the user
            if (auto) scope.launch { AppSignals.errors.fire(status.value.nameAndVersion) }
        } catch (e: Exception) {
            // Any failure, including a download that is not HTTP 200, is logged, and the method
            // then returns normally.
            Logger.warn(e) { "Cannot install the update" }
        } finally {
            // Cleared even after a failure, so the UI does not stay in the running state.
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
        // For example, with levels release at order 0 and eap at order 1, picking eap allows both
        // and picking release allows only release. A pick that matches no level falls back to
        // order 0.
        val maxOrder = feed.levels.firstOrNull { it.id == selected }?.order ?: 0
        val allowed = feed.levels.filter { it.order <= maxOrder }.map { it.id }
        // The newest allowed build, kept only when it is strictly newer than the current version.
        val newest = feed.builds.filter { it.quality in allowed && it.item != null }.maxByOrNull { Version(it.item!!.version) }
            ?.takeIf { Version(it.item!!.version) > Version(currentVersion) }
        // The feed item for the installed version, if the feed still lists it.
        val current = feed.builds.firstOrNull { it.item?.version == currentVersion }?.item
        // With no newer build, the status describes the current one.
        val shown = newest?.item ?: current
        // Keeps updateRunning from the previous status, because check also runs in the middle of
        // an install.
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
