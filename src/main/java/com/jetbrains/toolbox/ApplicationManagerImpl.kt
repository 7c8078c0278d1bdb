/*
 * Keeps a saved list of installed tool channels, merges it with a remote feed and with tools found
 * through desktop entries, and publishes the result as one model on state. Every change to the
 * channels goes through edit: it changes the saved state under its lock, writes state.json,
 * rewrites each build's tool.properties and the shell scripts, then publishes. Readers work on
 * copies from channels(). An install checks the licence, registers a running entry for its type
 * and channel, downloads into the cache, unpacks through a .part folder, then records the build
 * and trims the history. An hourly loop started at construction reads the feed and runs automatic
 * updates.
 */
package com.jetbrains.toolbox

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProductOverview
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.ChannelFilter
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.datamodel.ToolUpdateQualityLevel
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.AppSignals
import com.sun.jna.platform.win32.Shell32
import com.sun.jna.platform.win32.WinUser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.coroutines.coroutineContext

/**
 * Lists, installs, updates, rolls back and uninstalls the tools.
 * - The tools feed is the JSON at [com.jetbrains.toolbox.datamodel.SelfSettings.toolsFeedUrl], read on each check.
 * - A build installs into `<tools location>/<applicationType>/<channelId>/<build>/` (the tools location is
 *   `SelfSettings.install_location`, else `<data>/apps`); the channels are recorded in `<data>/state.json`.
 * - A tool's launcher is `bin/<applicationType>.sh` of its build folder; `bin/tool.properties` tells it its data
 *   location (`data.path=`), where it keeps its recent projects, logs and user `.vmoptions` file.
 * - Detected tools are the Linux desktop entries (`$XDG_DATA_HOME/applications/<channelId>.desktop`, by default
 *   `~/.local/share/applications`) whose launcher `Exec=<root>/bin/<applicationType>.sh` lies outside the channels,
 *   `<root>/build.txt` holding the build.
 */
class ApplicationManagerImpl(
    private val settingsManager: SettingsManager,
    private val osIntegration: OSIntegrationManager,
    private val dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
) : ApplicationManager {
    /**
     * Every field has a default, so the class gets a no-argument constructor. A feed missing a key
     * still parses, with empty strings, zero or empty lists in place of the missing values.
     */
    private data class Feed(val qualities: List<ApplicationQuality> = emptyList(), val tools: List<FeedTool> = emptyList())

    private data class FeedTool(
        val applicationType: String = "",
        val name: String = "",
        val description: String = "",
        val vendor: String = "",
        val iconUrl: String = "",
        val homeUrl: String = "",
        val online: Boolean = false,
        val defaultXmx: String = "",
        val openItems: List<FeedOpenItem> = emptyList(),
        val builds: List<FeedBuild> = emptyList(),
    )

    private data class FeedOpenItem(val applicationType: String = "", val name: String = "")

    private data class FeedBuild(
        val build: String = "",
        val version: String = "",
        val majorVersion: String = "",
        val quality: String = "",
        val released: String = "",
        val url: String = "",
        val size: Long = 0,
        val whatsNew: String? = null,
        val licenseAgreement: String? = null,
    )

    /** An installed channel of a tool in [dir]: its kept [builds], the last one being the current build. */
    private data class Channel(
        val applicationType: String = "",
        val channelId: String = "",
        val dir: String = "",
        var tool: FeedTool = FeedTool(),
        val builds: MutableList<FeedBuild> = mutableListOf(),
        var settings: ChannelSettings = ChannelSettings(),
        var skipped: String? = null,
        var dataLocation: String = "",
    ) {
        /**
         * The identity used to match a channel against running installs, reorder lists and model
         * entries.
         */
        val key get() = ApplicationIdAndChannel(applicationType, channelId)
        /**
         * Needs a non-empty builds list. The edits in this class leave at least one build in each
         * channel they keep.
         */
        val current get() = builds.last()
    }

    /**
     * Saved to state.json as a whole by Gson. acceptedLicenses holds full agreement texts, so a
     * build counts as accepted only when its text matches exactly.
     */
    private data class State(val channels: MutableList<Channel> = mutableListOf(), val acceptedLicenses: MutableSet<String> = mutableSetOf())

    /** A tool installed outside this app, found through its desktop entry. */
    private data class Detected(val desktopFile: File, val root: File, val applicationType: String, val build: String, val name: String) {
        /**
         * Example: a desktop file named x.desktop gives the channel id x.
         */
        val channelId get() = desktopFile.name.removeSuffix(".desktop")
    }

    /**
     * Ties an install in progress to the tool and build it shows, for channels that have not been
     * recorded yet.
     */
    private class Running(val tool: FeedTool, val build: FeedBuild, val progress: Progress)

    private class Progress(override val shortTaskName: String) : ActionProgress {
        var job: Job? = null
        private val changed = Signal<Unit>()
        override val isCancelable = true
        /**
         * Set before the job is cancelled, so listeners fired by cancel already see it.
         */
        override var isCancelled = false
            private set
        override val state = MutableStateFlow(0f)

        override fun type() = ActionProgress.ProgressType.VISIBLE

        override suspend fun cancel() {
            isCancelled = true
            // Null until install stores the job, so a cancel before then only sets the flag.
            job?.cancel()
            changed.fire(Unit)
        }

        override fun onChanged(listener: suspend (Unit) -> Unit) = changed.slot.subscribe(listener)

        suspend fun set(value: Float) {
            // Fires only when the whole percentage changes. Example: 0.121 and 0.129 both give 12,
            // so the second is dropped; 0.131 gives 13 and is stored and fired.
            if ((value * 100).toInt() == (state.value * 100).toInt()) return
            state.value = value
            changed.fire(Unit)
        }
    }

    /**
     * Pretty printing only affects how state.json looks on disk.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Redirects are followed, so a download URL that redirects still reaches the archive.
     */
    private val client = httpClientBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
    /**
     * SupervisorJob keeps one failed action from cancelling the others, including the hourly check
     * loop. The handler logs each uncaught failure and passes its message on.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        Logger.error(e) { "Tools action failed" }
        // fire suspends, so it runs in a new coroutine on the same scope.
        scope.launch { AppSignals.errors.fire(e.message ?: e.toString()) }
    })
    private val stateFile = File(dataDir, "state.json")
    /**
     * Read once at construction; a missing file starts an empty state. This object is also the
     * lock for every read and change of the channels.
     */
    private val saved: State = stateFile.takeIf { it.isFile }?.let { gson.fromJson(it.readText(), State::class.java) } ?: State()
    /**
     * At most one install per type and channel. install returns at once while another one for the
     * same key is running.
     */
    private val running = ConcurrentHashMap<ApplicationIdAndChannel, Running>()
    /** Channel each build waiting for its licence agreement installs into, by "<applicationType>/<build>". */
    private val awaitingLicense = ConcurrentHashMap<String, String>()
    /**
     * Fired just before the feed is read in checkForUpdates; checked fires right after it.
     */
    private val checking = Signal<Unit>()
    private val checked = Signal<Unit>()
    private val licenseAsked = Signal<ToolAndItem>()

    /**
     * Replaced whole by refresh and read from other coroutines without a lock, so readers see
     * either the old feed or the new one.
     */
    @Volatile
    private var feed = Feed()

    /**
     * Rebuilt by each refresh from the desktop entries.
     */
    @Volatile
    private var detected = emptyList<Detected>()

    override val state = MutableStateFlow(ModelJson())

    init {
        // Publishes the saved channels at once, before the first feed read fills in updates and
        // remote tools.
        publish()
        scope.launch {
            // The first check runs at once. The delay starts after each check ends, so a slow
            // check pushes the next one later.
            while (true) {
                checkForUpdates()
                delay(CHECK_INTERVAL_MILLIS)
            }
        }
        // A new feed URL means a new feed, so it is read again. New shell script settings rewrite
        // the scripts from the current channels.
        settingsManager.settingsChanged { (old, new) ->
            if (old.toolsFeedUrl != new.toolsFeedUrl) refresh()
            if (old.shellScripts != new.shellScripts) writeShellScripts()
        }
    }

    override suspend fun acceptLicenseAgreement(agreement: LicenseAgreement) {
        // Stores the whole text that awaitsLicense compares against, so one acceptance covers
        // every build carrying the same text. A null fullHtml records nothing.
        agreement.fullHtml?.let { text -> edit { acceptedLicenses.add(text) } }
    }

    override suspend fun activateApplication(applicationType: String, channelId: String, feedItem: ApplicationManagerModelRemoteFeedItem?) {
        val channel = channel(applicationType, channelId)
        // An online tool has no build folder, so opening it means opening its home page.
        if (channel != null && channel.tool.online) return osIntegration.openUrl(channel.tool.homeUrl)
        // The root is the recorded channel's current build folder, or else a detected tool's own
        // folder. With neither, nothing starts.
        val root = channel?.let { File(it.dir, it.current.build) }
            ?: detected.firstOrNull { it.applicationType == applicationType && it.channelId == channelId }?.root
            ?: return
        // Example: a feedItem of type y on a build of x runs bin/y.sh of x's build folder.
        val launcher = File(root, "bin/${feedItem?.applicationType ?: applicationType}.sh").path
        // Windows asks the user to let the tool run as administrator
        if (OS.isWindows() && channel?.settings?.runAsAdmin == true) {
            // The runas verb asks Windows to start the launcher elevated. It returns without
            // starting a process of its own.
            Shell32.INSTANCE.ShellExecute(null, "runas", launcher, null, root.path, WinUser.SW_SHOWNORMAL)
            return
        }
        // Output and errors are discarded, so the tool never blocks on a full pipe. The process is
        // not waited for.
        ProcessBuilder(launcher)
            .directory(root)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
    }

    override suspend fun applySettingsModel(
        applicationId: String,
        channelId: String,
        settingsModel: ApplicationManagerModelLocalEntryModel.SettingsModel,
    ) {
        val intellij = settingsModel.intellij ?: return
        val channel = channel(applicationId, channelId) ?: return
        // Example: a file holding -Xms256m and -Xmx1g with xmx 2g becomes -Xms256m then -Xmx2g.
        // Every old -Xmx line is dropped and the new one is written last.
        intellij.xmx?.let { xmx ->
            val file = vmOptionsFile(channel.copy(dataLocation = intellij.dataLocation))
            val options = if (file.isFile) file.readLines().filter { !it.startsWith("-Xmx") } else emptyList()
            file.parentFile.mkdirs()
            file.writeText((options + "-Xmx$xmx").joinToString("\n", postfix = "\n"))
        }
        // edit then writes data.path into the current build's tool.properties.
        edit { channels.firstOrNull { it.key == channel.key }?.dataLocation = intellij.dataLocation }
    }

    override fun askToAcceptLicenseAgreement(handler: suspend (ToolAndItem) -> Unit) = licenseAsked.slot.subscribe(handler)

    override suspend fun checkForUpdates() {
        // refresh catches feed errors, so checked still fires when the feed cannot be read.
        checking.fire(Unit)
        refresh()
        checked.fire(Unit)
        // The global setting updates every channel; otherwise only channels with either automatic
        // flag are updated.
        val all = settingsManager.settings.tools.updateAllAutomatically
        for (channel in channels()) {
            if (all || channel.settings.installAutomatically || channel.settings.isAutomaticallyUpdateApp) {
                // Waits for the install to finish, unless the build first waits for a licence
                // agreement.
                updateApplication(channel.applicationType, channel.channelId)
                // Compares the copy taken before the update with a fresh one. When the current
                // build changed, the tool name and new version are fired on AppSignals.errors.
                channel(channel.applicationType, channel.channelId)?.current?.takeIf { it.build != channel.current.build }
                    ?.let { scope.launch { AppSignals.errors.fire("${channel.tool.name} ${it.version}") } }
            }
        }
    }

    override suspend fun downgrade(entry: ApplicationManagerModelLocalEntryModel) =
        downgradeApplication(entry.feedItem.applicationType, entry.channelId)

    override suspend fun downgradeApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        // A downgrade is offered only when the channel's filter no longer allows its current
        // build.
        val target = offers(channel).downgrade ?: return
        install(channel.tool, target, channelId)
        edit {
            // The target is current only if the install finished; a cancelled, failed or
            // licence-waiting install leaves the builds untouched.
            val installed = channels.firstOrNull { it.key == channel.key }?.takeIf { it.current.build == target.build } ?: return@edit
            // Removes every kept build newer than the target, so none of them comes back as a
            // rollback.
            installed.builds.filter { Version(it.build) > Version(target.build) }.forEach { removeBuild(installed, it) }
        }
    }

    override suspend fun installApplication(applicationType: String, build: String) {
        val tool = feed.tools.firstOrNull { it.applicationType == applicationType } ?: return
        val target = tool.builds.firstOrNull { it.build == build } ?: return
        val installed = channels().filter { it.applicationType == applicationType }
        // A build whose licence was just accepted goes into the channel recorded when it waited.
        // Otherwise nothing happens when the build is already current in a channel, or when an
        // online tool is already installed. Failing both, the first free ch-N is used. Example:
        // ch-1 installed and ch-2 running gives ch-3.
        val channelId = awaitingLicense.remove("$applicationType/$build")
            ?: if (installed.any { it.current.build == build } || (tool.online && installed.isNotEmpty())) return
            else generateSequence(1) { it + 1 }.map { "ch-$it" }
                .first { id -> installed.none { it.channelId == id } && running.keys.none { it.applicationId == applicationType && it.channelId == id } }
        // a detected tool's update whose licence was just accepted
        if (detected.any { it.applicationType == applicationType && it.channelId == channelId }) return updateLocalApplication(applicationType, channelId)
        install(tool, target, channelId)
    }

    override suspend fun installSkippedUpdate(entry: ApplicationManagerModelLocalEntryModel) {
        val channel = channel(entry.feedItem.applicationType, entry.channelId) ?: return
        // Does nothing when there is no skipped build newer than the current one.
        install(channel.tool, offers(channel).skipped ?: return, channel.channelId)
    }

    override fun onCheckingForUpdates(listener: suspend (Unit) -> Unit) = checking.slot.subscribe(listener)

    override fun onCheckedForUpdates(listener: suspend (Unit) -> Unit) = checked.slot.subscribe(listener)

    override suspend fun open(entry: ApplicationManagerModelLocalEntryModel) =
        activateApplication(entry.feedItem.applicationType, entry.channelId, null)

    override suspend fun openInstallLocation(entry: ApplicationManagerModelLocalEntryModel) = osIntegration.openPath(entry.fullPath)

    override suspend fun openUserVmOptionsFile(applicationId: String, channelId: String, osIntegration: OSIntegrationManager) {
        val channel = channel(applicationId, channelId) ?: return
        val file = vmOptionsFile(channel)
        // Creates the file with the tool's default heap so the editor opens something. An existing
        // file is left as it is.
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.writeText("-Xmx${channel.tool.defaultXmx}\n")
        }
        osIntegration.openPath(file.path)
    }

    /** Removes the kept builds other than the current one of each channel. */
    override suspend fun purgeOldVersions(dryRun: Boolean) {
        for (channel in channels()) {
            // All kept builds except the last, which is the current one.
            val old = channel.builds.dropLast(1)
            Logger.info { "Old versions of ${channel.key}: ${old.map { it.build }}" + if (dryRun) " (dry run)" else " removed" }
            // Removes by value from the saved channel, since this loop runs on copies.
            if (!dryRun) edit { channels.firstOrNull { it.key == channel.key }?.let { installed -> old.forEach { removeBuild(installed, it) } } }
        }
    }

    override suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String) = edit {
        Logger.info { "Reordering tools: $reason" }
        // sortBy is stable. Example: order [b, a] with channels [a, c, b] gives [b, a, c].
        channels.sortBy { channel -> order.indexOf(channel.key).takeIf { it >= 0 } ?: order.size }
    }

    override suspend fun repair(entry: ApplicationManagerModelLocalEntryModel) {
        val channel = channel(entry.feedItem.applicationType, entry.channelId) ?: return
        // Deleting the cached archive makes install download the build again. It is then unpacked
        // over the current folder and stays the current build.
        File(dataDir, "download-cache/${channel.applicationType}-${channel.current.build}.zip").delete()
        install(channel.tool, channel.current, channel.channelId)
    }

    override suspend fun rollbackApplication(applicationType: String, channelId: String) = edit {
        val channel = channels.firstOrNull { it.key == ApplicationIdAndChannel(applicationType, channelId) } ?: return@edit
        // A rollback needs a previous build to fall back to.
        if (channel.builds.size < 2) return@edit
        // Marks the dropped build as skipped, so offers shows it as a skipped update and not as
        // the default update.
        channel.skipped = channel.current.build
        removeBuild(channel, channel.current)
    }

    override suspend fun saveChannelSettings(applicationId: String, channelId: String, settings: ChannelSettings) = edit {
        // The old script is deleted first because its name can come from the old settings. edit
        // then writes the script under the new name.
        channels.firstOrNull { it.key == ApplicationIdAndChannel(applicationId, channelId) }?.let { shellScript(it)?.delete(); it.settings = settings }
    }

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        Logger.info { "Refreshing the tools list: $reason" }
        // Returns at once; the refresh runs later on the scope.
        scope.launch { refresh() }
    }

    override suspend fun updateToolsInstallLocation(path: String) = settingsManager.updateSettings { it.install_location = path }

    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) = edit {
        val channel = channels.firstOrNull { it.key == ApplicationIdAndChannel(applicationType, channelId) } ?: return@edit
        // Nothing is recorded when the channel has no update to skip.
        channel.skipped = offers(channel).update?.build ?: return@edit
    }

    override suspend fun uninstallApplication(applicationType: String, channelId: String) {
        val found = detected.firstOrNull { it.applicationType == applicationType && it.channelId == channelId }
        // A detected tool has no recorded channel, so its folder and desktop entry are deleted and
        // the detected list is rebuilt.
        if (found != null) {
            found.root.deleteRecursively()
            found.desktopFile.delete()
            return refresh()
        }
        edit {
            val channel = channels.firstOrNull { it.key == ApplicationIdAndChannel(applicationType, channelId) } ?: return@edit
            channels.remove(channel)
            // Online channels have an empty dir, so no folder is deleted for them.
            if (channel.dir.isNotEmpty()) File(channel.dir).deleteRecursively()
            shellScript(channel)?.delete()
        }
    }

    override suspend fun updateAllInstalledApplications() {
        // Runs one channel after the other, each waiting for its install.
        for (channel in channels()) updateApplication(channel.applicationType, channel.channelId)
    }

    override suspend fun updateApplication(applicationType: String, channelId: String) {
        val channel = channel(applicationType, channelId) ?: return
        install(channel.tool, offers(channel).update ?: return, channelId)
    }

    override fun updateApplication(entry: ApplicationManagerModelLocalEntryModel) {
        scope.launch {
            // Launched on the scope, so this returns at once and failures go to the scope's
            // handler.
            if (entry.isDetected) updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
            else updateApplication(entry.feedItem.applicationType, entry.channelId)
        }
    }

    /** Downloads the update of a detected tool and unpacks it into the tool's own folder, in place of the old build. */
    override suspend fun updateLocalApplication(applicationType: String, channelId: String) {
        val found = detected.firstOrNull { it.applicationType == applicationType && it.channelId == channelId } ?: return
        val tool = feed.tools.firstOrNull { it.applicationType == applicationType } ?: return
        // Detected tools use default channel settings: the feed's lowest-order quality and no
        // major version filter.
        val update = newest(tool, ChannelSettings())?.takeIf { Version(it.build) > Version(found.build) } ?: return
        // Once the licence is accepted, installApplication finds the detected channel and comes
        // back here.
        if (awaitsLicense(tool, update, channelId)) return
        // The work runs on the scope, so a failure goes to its handler, and join waits for the
        // end. Its progress is not in running, so the model does not show it.
        scope.launch {
            unpack(download(applicationType, update, Progress("${tool.name} ${update.version}")), found.root)
            restartDockWhenAsked()
        }.join()
        // refresh reads build.txt again, so the detected tool shows its new build.
        refresh()
    }

    override fun updateDataLocation(entry: ApplicationManagerModelLocalEntryModel, settings: IntelliJModel, path: String) {
        scope.launch {
            // Goes through applySettingsModel, which rewrites the -Xmx line and records the new
            // data location.
            applySettingsModel(entry.feedItem.applicationType, entry.channelId, entry.settingsModel.copy(intellijSettings = settings.copy(dataLocation = path)))
        }
    }

    override fun updateRunAsAdmin(entry: ApplicationManagerModelLocalEntryModel, value: Boolean) {
        scope.launch {
            edit {
                // runAsAdmin is only read by activateApplication, and only on Windows.
                channels.firstOrNull { it.key == ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId) }
                    ?.let { it.settings = it.settings.copy(runAsAdmin = value) }
            }
        }
    }

    /**
     * Downloads [build] of [tool] and unpacks it into the channel [channelId], which keeps it as its current build;
     * a build under a licence agreement the user has not accepted yet waits, and the user is asked to accept it.
     */
    private suspend fun install(tool: FeedTool, build: FeedBuild, channelId: String) {
        val key = ApplicationIdAndChannel(tool.applicationType, channelId)
        // The licence check comes before the running entry, so a waiting build does not block the
        // channel.
        if (awaitsLicense(tool, build, channelId)) return
        val progress = Progress("${tool.name} ${build.version}")
        if (running.putIfAbsent(key, Running(tool, build, progress)) != null) return
        // Publishes early so that a channel not yet recorded already shows with its progress.
        publish()
        // A recorded channel keeps its own folder even after the tools location changes. A new one
        // goes under the tools location, in type/channel.
        val channelDir = File(channel(key.applicationId, channelId)?.dir ?: File(toolsLocation(), "${tool.applicationType}/$channelId").path)
        val dir = File(channelDir, build.build)
        val job = scope.launch {
            // Online tools download nothing; only their channel is recorded.
            if (!tool.online) unpack(download(tool.applicationType, build, progress), dir)
            edit {
                // A new channel's quality filter starts at the installed build's quality, so later
                // updates stay at that quality.
                val channel = channels.firstOrNull { it.key == key }
                    ?: Channel(
                        key.applicationId,
                        channelId,
                        if (tool.online) "" else channelDir.path,
                        settings = ChannelSettings(ChannelFilter(feed.qualities.firstOrNull { it.id == build.quality })),
                        dataLocation = File(dataDir, "tool-data/${key.applicationId}/$channelId").path,
                    ).also { channels.add(it) }
                // The tool is stored without its builds; offers and localEntry take builds from
                // the feed each time.
                channel.tool = tool.copy(builds = emptyList())
                // Installing a build that is already kept moves it to the end, so it becomes
                // current without being listed twice.
                channel.builds.removeAll { it.build == build.build }
                channel.builds.add(build)
                if (channel.skipped == build.build) channel.skipped = null
                // Keeps the newest channelHistory builds, at least one. Example: a history of 2
                // with builds [a, b, c] removes a.
                channel.builds.dropLast(settingsManager.settings.channelHistory.coerceAtLeast(1)).forEach { removeBuild(channel, it) }
            }
            restartDockWhenAsked()
        }
        // Set after launch, so a cancel that comes earlier only sets the flag.
        progress.job = job
        try {
            job.join()
        } finally {
            // Runs on success, failure and cancellation. It clears the running entry and any
            // half-written unpack and download files.
            running.remove(key)
            File(dir.path + ".part").deleteRecursively()
            File(dataDir, "download-cache/${tool.applicationType}-${build.build}.zip.part").delete()
            // File.delete fails on a non-empty folder, so this only removes a channel folder left
            // empty.
            channelDir.delete()
            publish()
        }
    }

    /** On macOS, when Settings ask for it, restarts the Dock so that it shows a tool's new build. */
    private fun restartDockWhenAsked() {
        // killall Dock quits the Dock; restartDockWhenUpdated has to be set for this to run.
        if (OS.isMac() && settingsManager.settings.tools.restartDockWhenUpdated) ProcessBuilder("killall", "Dock").start()
    }

    /** True when [build] of [tool] waits for the user to accept its licence agreement (asked now), then to go into [channelId]. */
    private suspend fun awaitsLicense(tool: FeedTool, build: FeedBuild, channelId: String): Boolean {
        val agreement = build.licenseAgreement
        // No agreement, or text already accepted, lets the install go on.
        if (agreement == null || agreement in saved.acceptedLicenses) return false
        // Records the target channel, so installApplication can finish the install after
        // acceptance.
        awaitingLicense["${tool.applicationType}/${build.build}"] = channelId
        licenseAsked.fire(ToolAndItem(ToolAndItem.Tool(item(tool, build), tool.name), remoteItem(tool, build)))
        return true
    }

    /** The archive of [build], from the download cache or else downloaded into it. */
    private suspend fun download(applicationType: String, build: FeedBuild, progress: Progress): File {
        val file = File(dataDir, "download-cache/$applicationType-${build.build}.zip")
        // An archive already in the cache is used as it is.
        if (file.isFile) return file
        val response = client.send(HttpRequest.newBuilder(URI(build.url)).build(), HttpResponse.BodyHandlers.ofInputStream())
        // Throws from inside the launched job, so the scope's handler logs it and reports the
        // message.
        if (response.statusCode() != 200) throw IOException("Download of ${build.url} failed: HTTP ${response.statusCode()}")
        // Uses Content-Length, else the feed's size, and at least 1 so the division never divides
        // by zero. Example: 32 MiB done of 128 MiB gives 0.25.
        val total = response.headers().firstValueAsLong("Content-Length").orElse(build.size).coerceAtLeast(1)
        val part = File(file.path + ".part")
        part.parentFile.mkdirs()
        response.body().use { input ->
            part.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                var done = 0L
                while (true) {
                    // Lets a cancel stop the download between reads.
                    coroutineContext.ensureActive()
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    done += count
                    progress.set(done.toFloat() / total)
                }
            }
        }
        // The archive gets its final name only once it is complete, so the isFile check above only
        // ever sees complete archives.
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
        return file
    }

    /** Reads the feed, looks for detected tools and publishes the new model. */
    private suspend fun refresh() {
        try {
            // When the read fails, the old feed stays. Cancellation is rethrown so a cancelled
            // refresh stops.
            feed = client.getJson(settingsManager.settings.toolsFeedUrl, Feed::class.java, "Tools feed")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.warn(e) { "Cannot read the tools feed" }
        }
        // Runs even when the feed read failed, so detected tools stay current.
        detected = detect()
        publish()
    }

    private fun detect(): List<Detected> {
        // Uses XDG_DATA_HOME when set and non-empty, else ~/.local/share.
        val share = System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() } ?: File(System.getProperty("user.home"), ".local/share").path
        val dirs = channels().filter { it.dir.isNotEmpty() }.map { File(it.dir) }
        return File(share, "applications").listFiles { file -> file.name.endsWith(".desktop") }.orEmpty().mapNotNull { file ->
            val lines = file.readLines()
            val exec = lines.firstOrNull { it.startsWith("Exec=") }?.removePrefix("Exec=")?.trim() ?: return@mapNotNull null
            // A quoted Exec value takes the text up to the closing quote; an unquoted one takes
            // its first word. Example: "/opt/x/bin/x.sh" %f gives /opt/x/bin/x.sh.
            val launcher = File(if (exec.startsWith("\"")) exec.drop(1).substringBefore('"') else exec.substringBefore(' '))
            // The launcher has to sit in a bin folder, whose parent is the tool root, /opt/x in
            // the example.
            val root = launcher.parentFile?.takeIf { it.name == "bin" }?.parentFile ?: return@mapNotNull null
            val build = File(root, "build.txt").takeIf { it.isFile && launcher.name.endsWith(".sh") } ?: return@mapNotNull null
            // File.startsWith compares whole path parts, so tools inside a recorded channel's
            // folder are left out.
            if (dirs.any { root.startsWith(it) }) return@mapNotNull null
            // Without a Name= line, the launcher's name without .sh is used.
            val name = lines.firstOrNull { it.startsWith("Name=") }?.removePrefix("Name=") ?: launcher.name.removeSuffix(".sh")
            Detected(file, root, launcher.name.removeSuffix(".sh"), build.readText().trim(), name)
        }
    }

    private fun publish() {
        val channels = channels()
        // Local entries are the non-online channels, plus running installs with no recorded
        // channel yet, shown with an empty path and their progress.
        val local = channels.filter { !it.tool.online }.map { localEntry(it, channels) } +
            running.filterKeys { key -> channels.none { it.key == key } }.map { (key, run) ->
                ApplicationManagerModelLocalEntryModel(item(run.tool, run.build), key.channelId, "", progress = run.progress)
            }
        val manual = detected.map { found ->
            val tool = feed.tools.firstOrNull { it.applicationType == found.applicationType }
            // A build missing from the feed takes its build string as both build and version.
            val build = tool?.builds?.firstOrNull { it.build == found.build } ?: FeedBuild(found.build, found.build)
            // An update is offered only above the detected build, under default channel settings.
            val update = tool?.let { newest(it, ChannelSettings()) }?.takeIf { Version(it.build) > Version(found.build) }
                ?.let { ApplicationManagerModelLocalEntryModel.UpdateEntry(remoteItem(tool, it)) }
            ApplicationManagerModelLocalEntryModel(
                feedItem = item(tool ?: FeedTool(found.applicationType, found.name), build),
                channelId = found.channelId,
                fullPath = found.root.path,
                isInstalled = true,
                isDetected = true,
                canBeUninstalled = found.root.parentFile?.canWrite() == true,
                promoteUninstall = channels.any { it.applicationType == found.applicationType },
                defaultUpdate = update,
            )
        }
        val remote = feed.tools.map { tool ->
            val builds = tool.builds.sortedByDescending { Version(it.build) }
            ApplicationManagerModelRemoteEntryModel(
                feedItem = item(tool, newest(tool, ChannelSettings()) ?: builds.first()),
                installedBuilds = channels.filter { it.applicationType == tool.applicationType }.flatMap { channel -> channel.builds.map { it.build } },
                isOnline = tool.online,
                versions = builds.map { remoteItem(tool, it) },
            )
        }
        // Maps each type and channel to its shown name: the custom name when non-empty, else the
        // feed name. associate keeps the last entry for a repeated key.
        val installed = (local + manual).associate {
            ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId) to
                ModelJson.InstalledApp(ModelJson.Item(it.settings?.customName?.takeIf(String::isNotEmpty) ?: it.feedItem.name))
        }
        // Online channels go in their own list, apart from the local ones.
        state.value = ModelJson(local, manual, channels.filter { it.tool.online }.map { localEntry(it, channels) }, remote, installed)
    }

    private fun localEntry(channel: Channel, channels: List<Channel>): ApplicationManagerModelLocalEntryModel {
        val offers = offers(channel)
        val builds = feed.tools.firstOrNull { it.applicationType == channel.applicationType }?.builds.orEmpty()
        // Null only when the channel has no filter quality and the feed lists no qualities.
        val quality = quality(channel.settings)
        val item = item(channel.tool, channel.current)
        // Online tools point at their home page, others at the current build folder.
        val fullPath = if (channel.tool.online) channel.tool.homeUrl else File(channel.dir, channel.current.build).path
        return ApplicationManagerModelLocalEntryModel(
            feedItem = item,
            channelId = channel.channelId,
            fullPath = fullPath,
            settings = channel.settings,
            settingsModel = ApplicationManagerModelLocalEntryModel.SettingsModel(
                intellijSettings = channel.tool.defaultXmx.takeIf { it.isNotEmpty() }?.let {
                    // Reads the last -Xmx line, the same one applySettingsModel writes at the end.
                    // These settings exist only when the tool has a default Xmx.
                    val xmx = vmOptionsFile(channel).takeIf { file -> file.isFile }?.readLines()?.lastOrNull { line -> line.startsWith("-Xmx") }
                    IntelliJModel(xmx?.removePrefix("-Xmx"), it, channel.dataLocation)
                },
                shellScripts = ApplicationManagerModelLocalEntryModel.ShellScripts(channel.applicationType),
            ),
            progress = running[channel.key]?.progress,
            isInstalled = true,
            canBeUninstalled = true,
            shouldDisambiguate = channels.count { it.applicationType == channel.applicationType } > 1,
            defaultUpdate = offers.update?.let { ApplicationManagerModelLocalEntryModel.UpdateEntry(remoteItem(channel.tool, it)) },
            installRollback = channel.builds.getOrNull(channel.builds.size - 2)
                ?.let { ApplicationManagerModelLocalEntryModel.UpdateEntry(remoteItem(channel.tool, it)) },
            skippedUpdate = offers.skipped?.let { ApplicationManagerModelLocalEntryModel.UpdateEntry(remoteItem(channel.tool, it)) },
            downgrade = offers.downgrade?.let { remoteItem(channel.tool, it) },
            filter = ApplicationManagerModelLocalEntryModel.ToolFilter(
                ApplicationManagerModelLocalEntryModel.QualityFilter(
                    feed.qualities.filter { level -> builds.any { it.quality == level.id } }.sortedBy { it.order }
                        .map { ToolUpdateQualityLevel(it, it.id == quality?.id) },
                ),
                ApplicationManagerModelLocalEntryModel.MajorVersionFilter(channel.settings.filter.majorVersion != null),
            ),
            openItems = channel.tool.openItems.map {
                // Each open item takes the current build's build, version and icon.
                ToolOpenItem(ApplicationManagerModelRemoteFeedItem(it.applicationType, item.build, item.version, it.name, iconUrl = item.iconUrl), false)
            },
        )
    }

    private class Offers(val update: FeedBuild?, val skipped: FeedBuild?, val downgrade: FeedBuild?)

    /** The update, the skipped update and the downgrade (when the filter no longer allows the current build) of [channel]. */
    private fun offers(channel: Channel): Offers {
        val tool = feed.tools.firstOrNull { it.applicationType == channel.applicationType } ?: return Offers(null, null, null)
        val current = Version(channel.current.build)
        /**
         * Example: current 201 and allowed feed builds 200, 202 and 203, with 203 skipped. newest
         * is 203, which is skipped, so no update is offered; 203 is the skipped offer; no
         * downgrade, as 201 is allowed.
         */
        val newest = newest(tool, channel.settings)?.takeIf { Version(it.build) > current }
        val skipped = tool.builds.firstOrNull { it.build == channel.skipped && Version(it.build) > current }
        val downgrade = if (allowed(channel.current, channel.settings)) null
        else tool.builds.filter { allowed(it, channel.settings) && Version(it.build) < current }.maxByOrNull { Version(it.build) }
        /**
         * The update is the newest allowed build only; skipping it does not fall back to an older
         * one.
         */
        return Offers(newest?.takeIf { it.build != channel.skipped }, skipped, downgrade)
    }

    /** The channel's update quality, by default the feed's first one. */
    private fun quality(settings: ChannelSettings) = settings.filter.quality ?: feed.qualities.minByOrNull { it.order }

    private fun allowed(build: FeedBuild, settings: ChannelSettings): Boolean {
        // A build whose quality is unknown to the feed counts as order 0.
        val order = feed.qualities.firstOrNull { it.id == build.quality }?.order ?: 0
        val majorVersion = settings.filter.majorVersion
        // Allowed when its order is at most the chosen quality's order, and its major version
        // matches any pinned one. Example: release at order 0 and eap at order 1; a release
        // channel rejects eap builds, an eap channel takes both. With no known quality, the
        // quality check always passes.
        return order <= (quality(settings)?.order ?: order) && (majorVersion == null || majorVersion.name == build.majorVersion)
    }

    /**
     * Null when the tool has no allowed build.
     */
    private fun newest(tool: FeedTool, settings: ChannelSettings) =
        tool.builds.filter { allowed(it, settings) }.maxByOrNull { Version(it.build) }

    private fun item(tool: FeedTool, build: FeedBuild) = ApplicationManagerModelRemoteFeedItem(
        applicationType = tool.applicationType,
        build = build.build,
        version = build.version,
        name = tool.name,
        description = tool.description,
        iconUrl = tool.iconUrl,
        homeUrl = tool.homeUrl,
        vendor = tool.vendor.takeIf { it.isNotEmpty() }?.let(::Vendor),
        released = build.released,
        majorVersion = ApplicationManagerModelRemoteFeedItem.MajorVersion(build.majorVersion),
        productOverview = ApplicationManagerModelProductOverview(tool.description),
        whatsNew = build.whatsNew?.let { WhatsNew(it) },
    )

    private fun remoteItem(tool: FeedTool, build: FeedBuild) = RemoteFeedItem(
        applicationType = tool.applicationType,
        build = build.build,
        version = build.version,
        name = tool.name,
        iconUrl = tool.iconUrl,
        downloadSize = build.size,
        whatsNew = build.whatsNew?.let { WhatsNew(it) },
        licenseAgreement = build.licenseAgreement?.let { LicenseAgreement(it) },
    )

    /**
     * Copies each channel with its own builds list under the lock, so readers can iterate while
     * edit changes the saved list. Changes to a copy never reach the saved state.
     */
    private fun channels() = synchronized(saved) { saved.channels.map { it.copy(builds = it.builds.toMutableList()) } }

    private fun channel(applicationType: String, channelId: String) =
        channels().firstOrNull { it.key == ApplicationIdAndChannel(applicationType, channelId) }

    /** Changes the recorded channels, saves them, writes the launchers' properties and shell scripts and publishes. */
    private fun edit(change: State.() -> Unit) {
        // Changing and saving share one lock, so state.json never holds half an edit.
        synchronized(saved) {
            saved.change()
            stateFile.parentFile.mkdirs()
            stateFile.writeText(gson.toJson(saved))
        }
        for (channel in channels().filter { !it.tool.online }) {
            // Writes only when the build's bin folder exists, pointing the launcher at the
            // channel's data location.
            File(channel.dir, "${channel.current.build}/bin/tool.properties").takeIf { it.parentFile.isDirectory }
                ?.writeText("data.path=${channel.dataLocation}\n")
        }
        writeShellScripts()
        publish()
    }

    private fun removeBuild(channel: Channel, build: FeedBuild) {
        // Removes the build by value from the list passed in, then deletes its folder.
        channel.builds.remove(build)
        File(channel.dir, build.build).deleteRecursively()
    }

    /**
     * An empty install location counts as unset.
     */
    private fun toolsLocation() = settingsManager.settings.install_location?.takeIf { it.isNotEmpty() } ?: File(dataDir, "apps").path

    private fun vmOptionsFile(channel: Channel) = File(channel.dataLocation, "${channel.applicationType}.vmoptions")

    /** `<shell scripts location>/<name>`, running the channel's launcher; null while shell scripts are off. */
    private fun shellScript(channel: Channel): File? {
        val settings = settingsManager.settings.shellScripts
        // Online tools have no launcher, so they get no script.
        if (!settings.enabled || channel.tool.online) return null
        val folder = settings.location?.takeIf { it.isNotEmpty() } ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()
        // The script is named by the channel's custom name when set and non-empty, else by the
        // application type.
        return File(folder, channel.settings.shellScript?.takeIf { it.isNotEmpty() } ?: channel.applicationType)
    }

    private fun writeShellScripts() {
        for (channel in channels()) {
            val script = shellScript(channel) ?: continue
            script.parentFile.mkdirs()
            // The script runs the current build's launcher and passes on every argument.
            script.writeText("#!/bin/sh\nexec \"${File(channel.dir, "${channel.current.build}/bin/${channel.applicationType}.sh")}\" \"$@\"\n")
            script.setExecutable(true)
        }
    }

    private companion object {
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        const val CHECK_INTERVAL_MILLIS = 60 * 60 * 1000L
    }
}

/** Unpacks the zip [archive] into [dir] (through `<dir>.part`), in place of what [dir] held. */
internal fun unpack(archive: File, dir: File) {
    val part = File(dir.path + ".part")
    // Clears any leftover from an earlier unpack that stopped part way.
    part.deleteRecursively()
    ZipInputStream(archive.inputStream()).use { zip ->
        for (entry in generateSequence { zip.nextEntry }) {
            // Example: the entry bin/x.sh becomes <dir>.part/bin/x.sh.
            val file = File(part, entry.name)
            if (entry.isDirectory) {
                file.mkdirs()
                continue
            }
            file.parentFile.mkdirs()
            file.outputStream().use { zip.copyTo(it) }
            // Zip entries carry no permission here, so launchers ending in .sh are made executable
            // by name.
            if (file.name.endsWith(".sh")) file.setExecutable(true)
        }
    }
    // The old folder is deleted only after the whole archive unpacked, then the new one takes its
    // place.
    dir.deleteRecursively()
    Files.move(part.toPath(), dir.toPath())
}
