/*
 * Exercises ApplicationManagerImpl end to end against a local HTTP server from standin.start(0),
 * with one temporary directory serving as data dir, home and install root. setUp points the
 * settings' tools feed at that server and wraps OSIntegrationManagerImpl so that openUrl and
 * openPath only record into opened. It then builds the manager and runs one update check, so
 * remote entries exist before each test starts. The tests drive install, update, rollback,
 * licence, script, launch and detection flows, then read am.state or the files on disk. manager()
 * builds a fresh instance over the same directory to show what was persisted.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem.MajorVersion
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.ChannelFilter
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.Collections

/** The tools backend as main() builds it, against the stand-in tools feed; only the system opener is recorded. */
class ApplicationManagerImplTest {
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private lateinit var settings: SettingsManagerImpl
    private lateinit var os: OSIntegrationManager
    private lateinit var am: ApplicationManagerImpl
    /**
     * Every URL and path given to the wrapped os, in call order; tests compare it as a whole list.
     */
    private val opened = mutableListOf<String>()

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("tools").toFile()
        // These are JVM-wide system properties; tearDown deletes the directory but does not reset
        // them.
        System.setProperty("app.data.dir", dir.path)
        System.setProperty("user.home", dir.path) // detected tools: ~/.local/share/applications unless XDG_DATA_HOME is set
        // The bound port is read back from server.address.port when the feed URL is built.
        server = standin.start(0)
        settings = SettingsManagerImpl(dir)
        // The feed URL is saved before manager() runs, so the first update check reads this
        // server.
        run { settings.updateSettings { it.toolsFeedUrl = "http://127.0.0.1:${server.address.port}/tools" } }
        // Kotlin interface delegation forwards every other OSIntegrationManager call to the real
        // implementation; only the two openers are overridden, so nothing is actually opened.
        os = object : OSIntegrationManager by OSIntegrationManagerImpl(dir) {
            override fun openUrl(url: String) { opened += url }
            override fun openPath(path: String) { opened += path }
        }
        am = manager()
        // The initial check fills state.remote, which several tests read at once without checking
        // again.
        run { am.checkForUpdates() }
    }

    @After
    fun tearDown() {
        server.stop(0)
        dir.deleteRecursively()
    }

    /**
     * A new manager over the same settings, os and dir; assertions on it show what was stored
     * rather than held in am's memory.
     */
    private fun manager() = ApplicationManagerImpl(settings, os, dir)

    /**
     * Runs a suspend block on the test thread and fails with a timeout after 30 seconds instead of
     * hanging; setUp uses it too.
     */
    private fun <T> run(block: suspend CoroutineScope.() -> T) = runBlocking { withTimeout(30_000) { block() } }

    /**
     * Waits, within run's 30-second limit, for the first model on am.state that satisfies
     * condition, and returns that model.
     */
    private fun until(condition: (ModelJson) -> Boolean) = run { am.state.first(condition) }

    /**
     * Polls every 50 ms for up to 20 seconds, for effects outside am.state such as log files of
     * launched processes or settings saved in the background; running out of time fails through
     * assertTrue.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * Local entries of one application type, so lookups are not confused by other installed types.
     */
    private fun local(type: String = "alpha-ide") = am.state.value.local.filter { it.feedItem.applicationType == type }

    /**
     * single throws unless exactly one alpha-ide entry has that channel id, so a duplicated
     * channel fails here too.
     */
    private fun entry(channelId: String = "ch-1") = local().single { it.channelId == channelId }

    /**
     * Channel keys in the order the given manager lists them; comparing am with a fresh manager()
     * shows whether an order or a removal was stored.
     */
    private fun keys(manager: ApplicationManager = am) =
        manager.state.value.local.map { ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId) }

    @Test
    fun checkingForUpdatesListsTheFeedBetweenItsSignals() {
        val events = Collections.synchronizedList(mutableListOf<String>()) // the check the manager starts may still run
        am.onCheckingForUpdates { events += "checking" }
        am.onCheckedForUpdates { events += "checked" }
        run { am.checkForUpdates() }
        // The first "checking" must come before the last "checked"; using lastIndexOf tolerates
        // signals from the check setUp started.
        assertTrue(events.indexOf("checking") in 0 until events.lastIndexOf("checked"))
        val remote = am.state.value.remote.associateBy { it.feedItem.applicationType }
        // The set of remote types must be exactly these three.
        assertEquals(setOf("alpha-ide", "beta-ide", "gamma-cloud"), remote.keys)
        assertEquals("241.200", remote.getValue("alpha-ide").feedItem.build) // newest release build, not the early access one
        assertTrue(remote.getValue("gamma-cloud").isOnline)
    }

    @Test
    fun checkingForUpdatesInstallsThemWhereTheChannelUpdatesAutomatically() {
        run {
            am.installApplication("alpha-ide", "241.100")
            am.installApplication("alpha-ide", "241.200")
            am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings(isAutomaticallyUpdateApp = true))
            am.checkForUpdates()
        }
        // ch-1 held 241.100 and ch-2 held 241.200; only ch-1 updates automatically, so both ending
        // on 241.200 shows that the check updated it.
        assertEquals(listOf("241.200", "241.200"), local().map { it.feedItem.build })
    }

    @Test
    fun anUnreachableFeedKeepsTheInstalledToolsListed() {
        run { am.installApplication("alpha-ide", "241.200") }
        // With the server stopped and a new manager built, the listing can only come from what the
        // earlier install stored.
        server.stop(0)
        am = manager()
        run { am.checkForUpdates() }
        assertEquals("241.200", entry().feedItem.build)
        // The failed check leaves remote empty rather than throwing out of checkForUpdates.
        assertTrue(am.state.value.remote.isEmpty())
    }

    @Test
    fun installingDownloadsUnpacksAndRecordsTheBuild() {
        // The build is taken from the feed entry, so the test installs whatever the server lists
        // as that tool's build.
        run { am.installApplication("alpha-ide", am.state.value.remote.first { it.feedItem.applicationType == "alpha-ide" }.feedItem.build) }
        // A null progress marks an entry whose install has finished.
        until { it.local.any { entry -> entry.progress == null } }
        // The install path is apps/<type>/<channel>/<build> under the data dir, here
        // apps/alpha-ide/ch-1/241.200.
        assertEquals(File(dir, "apps/alpha-ide/ch-1/241.200").path, entry().fullPath)
        // The unpacked launcher must keep its executable bit.
        assertTrue(File(entry().fullPath, "bin/alpha-ide.sh").canExecute())
        assertEquals(listOf("241.200"), am.state.value.remote.first { it.feedItem.applicationType == "alpha-ide" }.installedBuilds)
        // A fresh manager must find the install from storage alone.
        am = manager()
        assertEquals("241.200", entry().feedItem.build)
    }

    @Test
    fun anotherVersionGoesIntoItsOwnChannelAndTheSameBuildNotTwice() {
        run {
            am.installApplication("alpha-ide", "241.200")
            am.installApplication("alpha-ide", "241.100")
            am.installApplication("alpha-ide", "241.200")
        }
        // A second build of the same type gets the next channel, ch-2, while reinstalling 241.200
        // adds nothing because ch-1 already holds it.
        assertEquals(listOf("ch-1" to "241.200", "ch-2" to "241.100"), local().map { it.channelId to it.feedItem.build })
        // With two channels of one tool, every entry reports shouldDisambiguate.
        assertTrue(local().all { it.shouldDisambiguate })
    }

    @Test
    fun aLicenceIsAcceptedBeforeItsToolInstalls() {
        val asked = mutableListOf<ToolAndItem>()
        // Requests are only recorded here, never accepted.
        am.askToAcceptLicenseAgreement { asked += it }
        run {
            am.installApplication("beta-ide", "241.20")
            am.installApplication("beta-ide", "241.20")
        }
        // Both attempts asked, since nothing was accepted in between; neither one installed or
        // downloaded, so download-cache was never created.
        assertEquals(2, asked.size)
        assertTrue(local("beta-ide").isEmpty())
        assertFalse(File(dir, "download-cache").exists())
        val item = asked.last()
        run {
            am.acceptLicenseAgreement(item.item.licenseAgreement!!)
            am.installApplication(item.tool.feedItem.applicationType, item.item.build)
            am.installApplication("beta-ide", "233.10")
        }
        // Still two requests: after the agreement was accepted, neither the retried 241.20 install
        // nor the 233.10 one asked again.
        assertEquals(2, asked.size)
        assertEquals(listOf("241.20", "233.10"), local("beta-ide").map { it.feedItem.build })
    }

    @Test
    fun cancellingAnInstallLeavesNoFilesAndNoChannel() = runBlocking {
        // Dispatchers.Unconfined runs the watcher immediately on this thread until its first
        // suspension, so it is already collecting am.state when the install begins.
        val watcher = launch(Dispatchers.Unconfined) {
            val progress = am.state.first { it.local.any { entry -> entry.progress != null } }.local.first().progress!!
            // Cancels on the first progress change; the isCancelled check stops later change
            // callbacks from cancelling again.
            progress.onChanged { if (!progress.isCancelled) progress.cancel() }
        }
        am.installApplication("alpha-ide", "241.200")
        // Stops the watcher if it is still waiting, so runBlocking can return.
        watcher.cancel()
        assertTrue(am.state.value.local.isEmpty())
        // orEmpty treats a missing download-cache folder like an empty one; in either case no
        // partial download may remain.
        assertEquals(emptyList<String>(), File(dir, "download-cache").list().orEmpty().toList())
        assertFalse(File(dir, "apps/alpha-ide/ch-1").exists())
    }

    @Test
    fun updatingInstallsTheNewestBuildOfTheChannelsQuality() {
        run { am.installApplication("alpha-ide", "241.100") }
        // On 241.100, the default update is 241.200, the newest release build in the feed.
        assertEquals("241.200", entry().defaultUpdate?.feedItem?.build)
        // This overload is called outside run, so it is not suspending; the test waits on state
        // for the new build and a cleared progress.
        am.updateApplication(entry())
        until { it.local.single().feedItem.build == "241.200" && it.local.single().progress == null }
        assertNull(entry().defaultUpdate)
        // The replaced build's folder is gone; compare rollingBackNeedsAKeptBuild, where
        // channelHistory 2 keeps it.
        assertFalse(File(dir, "apps/alpha-ide/ch-1/241.100").exists())
    }

    @Test
    fun aSkippedUpdateIsOfferedOnlyAsSkippedUntilInstalled() {
        run { am.installApplication("alpha-ide", "241.100") }
        // Skipping moves 241.200 from defaultUpdate to skippedUpdate.
        run { am.skipDefaultUpdateItem("alpha-ide", "ch-1") }
        until { it.local.single().skippedUpdate != null }
        assertNull(entry().defaultUpdate)
        assertEquals("241.200", entry().skippedUpdate?.feedItem?.build)
        // Installing the skipped update applies 241.200 and clears skippedUpdate.
        run { am.installSkippedUpdate(entry()) }
        assertEquals("241.200", entry().feedItem.build)
        assertNull(entry().skippedUpdate)
    }

    @Test
    fun updateAllUpdatesEveryChannel() {
        // The callback accepts and retries each licensed install by itself, so installs that ask
        // for a licence complete without the test stepping in.
        am.askToAcceptLicenseAgreement {
            am.acceptLicenseAgreement(it.item.licenseAgreement!!)
            am.installApplication(it.tool.feedItem.applicationType, it.item.build)
        }
        run {
            am.installApplication("alpha-ide", "241.100")
            am.installApplication("beta-ide", "233.10")
            am.updateAllInstalledApplications()
        }
        // Every channel ends on its newest build: alpha-ide goes from 241.100 to 241.200, and
        // beta-ide from 233.10 to 241.20.
        assertEquals(listOf("241.200", "241.20"), am.state.value.local.map { it.feedItem.build })
    }

    @Test
    fun rollingBackNeedsAKeptBuild() {
        run {
            am.installApplication("alpha-ide", "241.100")
            am.updateApplication("alpha-ide", "ch-1")
            // At default history the update kept no earlier build, so the rollback has nothing to
            // restore and ch-1 stays on 241.200.
            am.rollbackApplication("alpha-ide", "ch-1")
        }
        assertEquals("241.200", entry().feedItem.build)
        assertNull(entry().installRollback)
        run {
            // channelHistory 2 keeps the replaced build; 241.100 goes into ch-2 because ch-1
            // already holds 241.200.
            settings.updateSettings { it.channelHistory = 2 }
            am.installApplication("alpha-ide", "241.100")
            am.updateApplication("alpha-ide", "ch-2")
        }
        assertEquals("241.100", entry("ch-2").installRollback?.feedItem?.build)
        run { am.rollbackApplication("alpha-ide", "ch-2") }
        assertEquals("241.100", entry("ch-2").feedItem.build)
        // The rollback marks the build it left as skipped and deletes that build's folder.
        assertEquals("241.200", entry("ch-2").skippedUpdate?.feedItem?.build)
        assertFalse(File(dir, "apps/alpha-ide/ch-2/241.200").exists())
    }

    @Test
    fun channelSettingsChooseTheUpdateAndTheDowngrade() {
        // Early-access quality with order 1, used as the channel filter's quality.
        val eap = ApplicationQuality("eap", "Early access", order = 1)
        run {
            am.installApplication("alpha-ide", "241.100")
            am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings(ChannelFilter(eap)))
        }
        // With the eap filter, the newest build overall, 242.50, is offered.
        assertEquals("242.50", entry().defaultUpdate?.feedItem?.build)
        run { am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings(ChannelFilter(eap, MajorVersion("2024.1")))) }
        // Limiting the filter to major version 2024.1 excludes 242.50, so 241.200 becomes the
        // update.
        assertEquals("241.200", entry().defaultUpdate?.feedItem?.build)
        run {
            am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings(ChannelFilter(eap)))
            am.updateApplication("alpha-ide", "ch-1")
            am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings())
        }
        // The channel now runs 242.50; once the filter is back to the default, 241.200 is the
        // downgrade target.
        assertEquals("241.200", entry().downgrade?.build)
        run { am.downgrade(entry()) }
        assertEquals("241.200", entry().feedItem.build)
        // Downgrading deletes the folder of the build it left.
        assertFalse(File(dir, "apps/alpha-ide/ch-1/242.50").exists())
        // updateRunAsAdmin is not suspending, so the change is awaited on state.
        am.updateRunAsAdmin(entry(), true)
        until { it.local.single().settings?.runAsAdmin == true }
    }

    @Test
    fun shellScriptsRunTheChannelUnderItsNameWhileEnabled() {
        val scripts = File(dir, "scripts")
        run {
            am.installApplication("alpha-ide", "241.200")
            // Scripts are enabled after the install, yet one must still be written for the
            // existing channel.
            settings.updateSettings { it.shellScripts.enabled = true; it.shellScripts.location = scripts.path }
        }
        // The script named after the type refers to the channel's launcher path.
        assertTrue(File(scripts, "alpha-ide").readText().contains(File(entry().fullPath, "bin/alpha-ide.sh").path))
        run { am.saveChannelSettings("alpha-ide", "ch-1", ChannelSettings(shellScript = "alpha")) }
        // Setting shellScript renames it: the folder holds only "alpha", so the old script was
        // removed.
        assertEquals(listOf("alpha"), scripts.list()!!.toList())
        run { am.uninstallApplication("alpha-ide", "ch-1") }
        // Uninstalling the channel also removes its script.
        assertEquals(emptyList<String>(), scripts.list()!!.toList())
    }

    @Test
    fun purgingOldVersionsRemovesKeptBuildsButNotOnADryRun() {
        run {
            settings.updateSettings { it.channelHistory = 2 }
            am.installApplication("alpha-ide", "241.100")
            am.updateApplication("alpha-ide", "ch-1")
            // purgeOldVersions(true) leaves the kept 241.100 folder on disk; false deletes it and
            // clears installRollback.
            am.purgeOldVersions(true)
        }
        assertTrue(File(dir, "apps/alpha-ide/ch-1/241.100").isDirectory)
        run { am.purgeOldVersions(false) }
        assertFalse(File(dir, "apps/alpha-ide/ch-1/241.100").exists())
        assertNull(entry().installRollback)
    }

    @Test
    fun repairingRestoresMissingFiles() {
        run { am.installApplication("alpha-ide", "241.200") }
        val launcher = File(entry().fullPath, "bin/alpha-ide.sh")
        // Deleting the launcher damages the install; repair must restore the file together with
        // its executable bit.
        launcher.delete()
        run { am.repair(entry()) }
        assertTrue(launcher.canExecute())
    }

    @Test
    fun uninstallingRemovesTheChannelAndItsFiles() {
        run {
            am.installApplication("alpha-ide", "241.200")
            am.uninstallApplication("alpha-ide", "ch-1")
        }
        assertTrue(am.state.value.local.isEmpty())
        assertFalse(File(dir, "apps/alpha-ide/ch-1").exists())
        // A fresh manager also lists nothing, so the removal was stored.
        assertTrue(keys(manager()).isEmpty())
    }

    @Test
    fun launchingStartsTheToolOrItsOpenItemOrOpensAnOnlineTool() {
        run {
            am.installApplication("alpha-ide", "241.200")
            am.installApplication("gamma-cloud", "1.0")
        }
        // Launches are checked through this log under the channel's data location, written by the
        // started tool.
        val log = File(entry().settingsModel.intellij!!.dataLocation, "log/alpha-ide.log")
        run {
            am.activateApplication("alpha-ide", "ch-1", null)
            // The second launch passes the channel's only open item; the log must then also show "
            // as alpha-gateway".
            am.activateApplication("alpha-ide", "ch-1", entry().openItems.single().feedItem)
        }
        waitFor { log.isFile && log.readText().contains(" as alpha-ide") && log.readText().contains(" as alpha-gateway") }
        // The online tool is not run locally; its URL goes through openUrl and is recorded in
        // opened.
        run { am.open(am.state.value.online.single()) }
        assertEquals(listOf("https://gamma.example/"), opened)
    }

    @Test
    fun opensTheInstallLocationAndTheVmOptionsFile() {
        run { am.installApplication("alpha-ide", "241.200") }
        val model = entry().settingsModel
        val vmOptions = File(model.intellij!!.dataLocation, "alpha-ide.vmoptions")
        run {
            am.openInstallLocation(entry())
            am.openUserVmOptionsFile("alpha-ide", "ch-1", os)
        }
        // Both openers go through the wrapped os in call order: first the install folder, then the
        // vmoptions file, which holds -Xmx750m afterwards.
        assertEquals(listOf(entry().fullPath, vmOptions.path), opened)
        assertEquals("-Xmx750m", vmOptions.readText().trim())
        // Only xmx changes in the applied model.
        run { am.applySettingsModel("alpha-ide", "ch-1", model.copy(intellijSettings = model.intellij!!.copy(xmx = "2048m"))) }
        assertEquals("2048m", entry().settingsModel.intellij?.xmx)
    }

    @Test
    fun toolsAndDataGoWhereTheSettingsSay() {
        val tools = File(dir, "elsewhere")
        run { am.updateToolsInstallLocation(tools.path) }
        // The location is saved in the background, so the settings are polled for it.
        waitFor { settings.settings.install_location == tools.path }
        run { am.installApplication("alpha-ide", "241.200") }
        // Under a custom location the path has no apps level: <location>/<type>/<channel>/<build>.
        assertEquals(File(tools, "alpha-ide/ch-1/241.200").path, entry().fullPath)
        val model = entry().settingsModel.intellij!!.copy(xmx = "2048m")
        run { am.applySettingsModel("alpha-ide", "ch-1", entry().settingsModel.copy(intellijSettings = model)) }
        val data = File(dir, "data")
        // updateDataLocation is not suspending; the test waits for the new location, then checks
        // that the earlier xmx of 2048m survived the move.
        am.updateDataLocation(entry(), entry().settingsModel.intellij!!, data.path)
        until { it.local.single().settingsModel.intellij?.dataLocation == data.path }
        assertEquals("2048m", entry().settingsModel.intellij?.xmx)
        run { am.open(entry()) }
        // Opening the tool afterwards writes its log under the new data folder.
        waitFor { File(data, "log/alpha-ide.log").isFile }
    }

    @Test
    fun toolsMoveAndReorderAndKeepTheirOrder() {
        run {
            am.installApplication("alpha-ide", "241.200")
            am.installApplication("alpha-ide", "241.100")
        }
        val (one, two) = keys()
        run { am.reorderTools(listOf(two, one), "") }
        assertEquals(listOf(two, one), keys())
        // The new order is stored: a fresh manager lists the same order.
        assertEquals(listOf(two, one), keys(manager()))
        run { am.reorderTools(listOf(one, two), "") }
        assertEquals(listOf(one, two), keys())
    }

    @Test
    fun detectedToolsAreListedLaunchedUpdatedAndUninstalled() {
        val root = File(dir, "manual/alpha")
        File(root, "bin").mkdirs()
        File(root, "build.txt").writeText("241.100\n")
        // The launcher script touches a "started" file in root, one level above bin, when run;
        // build.txt gives 241.100.
        File(root, "bin/alpha-ide.sh").apply { writeText("#!/bin/sh\ntouch \"\$(dirname \"\$0\")/../started\"\n") }.setExecutable(true)
        // XDG_DATA_HOME when set and not empty, otherwise .local/share under the temporary home
        // set in setUp.
        val share = System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() } ?: File(dir, ".local/share").path
        // The temp dir's name makes the file name unique, since XDG_DATA_HOME may lie outside the
        // directory tearDown deletes.
        val desktop = File(share, "applications/alpha-test-${dir.name}.desktop")
        desktop.parentFile.mkdirs()
        desktop.writeText("[Desktop Entry]\nName=Alpha\nExec=${root.path}/bin/alpha-ide.sh %f\n")
        try {
            run { am.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST) }
            // Detected tools are listed under manual, not local.
            val found = until { it.manual.isNotEmpty() }.manual.single()
            assertTrue(found.isDetected)
            assertEquals("241.200", found.defaultUpdate?.feedItem?.build)
            run { am.open(found) }
            waitFor { File(root, "started").isFile }
            am.updateApplication(found) // in the tool's own folder: no channel of this app
            val updated = until { it.manual.singleOrNull()?.feedItem?.build == "241.200" }
            // The update rewrites build.txt in place.
            assertEquals("241.200", File(root, "build.txt").readText().trim())
            assertNull(updated.manual.single().defaultUpdate)
            assertTrue(updated.local.isEmpty())
            run { am.uninstallApplication("alpha-ide", found.channelId) }
            // Uninstalling a detected tool deletes its folder and its desktop entry.
            assertFalse(root.exists())
            assertFalse(desktop.exists())
            assertTrue(am.state.value.manual.isEmpty())
        } finally {
            // Needed when XDG_DATA_HOME puts the entry outside the temp dir.
            desktop.delete()
        }
    }
}
