/*
 * Runs ProjectsManagerImpl on real installed builds: setUp loads the tools feed from a local
 * server, installs two alpha-ide builds into a temp data dir, and launches the ch-1 build's script
 * on two work folders so that build records them as recent projects. Tests then refresh the
 * manager and read its state, open projects through the UI actions, and look for the launches in
 * the build's log. Favourite, hidden and default-tool marks live in the settings, so a restart is
 * a new ProjectsManagerImpl over a new SettingsManagerImpl on the same dir. Waits are polls every
 * 50 ms, failing after 20 seconds.
 */
package com.jetbrains.toolbox.manager

import androidx.compose.runtime.saveable.SaveableStateRegistry
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.JBPrivacyPolicyImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.demo.NavigatorFactory
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.sun.net.httpserver.HttpServer
import components.ProjectHideAction
import components.openProject
import components.projectMenuDefaultOpenItemUpdate
import components.projectMenuSettingsUpdate
import components.toggleProjectFavorite
import compose.SnackbarManagerImpl
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** The projects backend as main() builds it: projects recorded by the stand-in tools' launchers, marks kept in the settings. */
class ProjectsManagerImplTest {
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private lateinit var settings: SettingsManagerImpl
    private lateinit var am: ApplicationManagerImpl
    private lateinit var pm: ProjectsManagerImpl
    private lateinit var one: String
    private lateinit var two: String

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("projects").toFile()
        // The app.data.dir system property is pointed at this test's dir before any manager is
        // built.
        System.setProperty("app.data.dir", dir.path)
        server = standin.start(0)
        val url = "http://127.0.0.1:${server.address.port}"
        File(dir, "settings.json").writeText("""{"accountServiceUrl":"$url/account","updateFeedUrl":"$url/update",
            "newsFeedUrl":"$url/news","statisticsUrl":"$url/stats","enterpriseConfigUrl":"$url/enterprise","toolsFeedUrl":"$url/tools"}""")
        settings = SettingsManagerImpl(dir)
        am = ApplicationManagerImpl(settings, OSIntegrationManagerImpl(dir), dir)
        runBlocking {
            am.checkForUpdates()
            am.installApplication("alpha-ide", "241.200")
            // Two builds are installed so the tests find two channels, ch-1 and ch-2.
            am.installApplication("alpha-ide", "241.100")
        }
        one = File(dir, "work/one").apply { mkdirs() }.path
        two = File(dir, "work/two").apply { mkdirs() }.path
        // one is launched before two, so two is the newest.
        launch("ch-1", one)
        launch("ch-1", two)
        pm = ProjectsManagerImpl(am, settings)
    }

    @After
    fun tearDown() {
        server.stop(0)
        dir.deleteRecursively()
    }

    private fun launch(channelId: String, vararg paths: String) {
        val tool = am.state.value.local.single { it.channelId == channelId }
        // Runs the build's launcher with the paths as arguments and requires exit code 0.
        assertEquals(0, ProcessBuilder(listOf(File(tool.fullPath, "bin/alpha-ide.sh").path) + paths).start().waitFor())
    }

    private fun log(channelId: String) =
        File(am.state.value.local.single { it.channelId == channelId }.settingsModel.intellij!!.dataLocation, "log/alpha-ide.log")

    /** Waits until the listed projects (after a refresh) fulfil [condition]. */
    private fun projects(manager: ProjectsManager = pm, condition: (List<ApplicationManagerModelProjectEntry>) -> Boolean = { true }): List<ApplicationManagerModelProjectEntry> {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Each try refreshes first, so new launches are picked up; assertTrue fails once 20
            // seconds pass.
            runBlocking { manager.refresh() }
            if (condition(manager.state.value)) return manager.state.value
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    private fun entry(path: String) = pm.state.value.single { it.project.fullPath == path }

    /**
     * A new settings manager rereads settings.json, so only marks saved to disk survive.
     */
    private fun restarted() = ProjectsManagerImpl(am, SettingsManagerImpl(dir))

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun projectsOpenedByAToolAreListedNewestFirstAndAnUnreadableListIsSkipped() {
        val listed = projects { it.size == 2 }
        assertEquals(listOf(two, one), listed.map { it.project.fullPath })
        assertEquals(listOf("two", "one"), listed.map { it.project.name })
        assertEquals(listOf("alpha-ide" to "ch-1"), listed[0].openItems.map { it.applicationType to it.channelId })
        // The default open item is the first, latest one.
        assertEquals(listed[0].openItems[0].key, listed[0].defaultOpenItemKey)
        // lastOpened is in milliseconds and must fall within the last ten minutes.
        assertTrue(listed[0].project.lastOpened > System.currentTimeMillis() - 600_000)
        launch("ch-2", one)
        // Truncated XML replaces the recentProjects.xml of ch-1 (two directories above its log),
        // leaving only the ch-2 list, which holds one.
        File(log("ch-1").parentFile.parentFile, "options/recentProjects.xml").writeText("<application><entry")
        assertEquals(listOf(one), projects { it.size == 1 }.map { it.project.fullPath })
    }

    @Test
    fun openingAProjectStartsItsToolWithThePath() {
        projects { it.size == 2 }
        runBlocking { openProject(am, entry(one)) }
        // The launch in setUp logged one line ending with the path; openProject adds the second.
        waitFor { log("ch-1").readLines().count { it.endsWith(" $one") } == 2 }
        // Opening moves one to the top of the list.
        assertEquals(listOf(one, two), projects { it.first().project.fullPath == one }.map { it.project.fullPath })
    }

    @Test
    fun theChosenDefaultToolOpensTheProjectAfterARestart() {
        Thread.sleep(1_000) // the tools record the time in seconds
        launch("ch-2", one)
        // Waits until one is listed with two open items, one per channel.
        val entry = projects { it.any { e -> e.project.fullPath == one && e.openItems.size == 2 } }.single { it.project.fullPath == one }
        // The items come newest first, so the ch-2 launch is latest and the current default.
        val (latest, first) = entry.openItems
        assertEquals("ch-2" to latest.key, latest.channelId to entry.defaultOpenItemKey)
        // Saves first, the ch-1 item, as the project's default.
        runBlocking { projectMenuDefaultOpenItemUpdate(settings, first, entry) }
        val restarted = restarted()
        // The restarted manager must read that choice back from settings.json.
        val chosen = projects(restarted) { it.any { e -> e.defaultOpenItemKey == first.key } }.single { it.project.fullPath == one }
        runBlocking { openProject(am, chosen) }
        // Opening the restarted entry starts ch-1, whose log then holds two lines for one.
        waitFor { log("ch-1").readLines().count { it.endsWith(" $one") } == 2 }
    }

    @Test
    fun hiddenProjectsStayHiddenAfterARestart() {
        projects { it.size == 2 }
        // Hides one, as the asserts before and after the restart show.
        runBlocking { projectMenuSettingsUpdate(settings, entry(one)) }
        assertEquals(listOf(two), projects { it.size == 1 }.map { it.project.fullPath })
        assertEquals(listOf(two), projects(restarted()).map { it.project.fullPath })
        // ProjectHideAction returns a function; calling it hides two, leaving an empty list.
        ProjectHideAction(settings, entry(two))()
        projects { it.isEmpty() }
    }

    @Test
    fun favouritingTogglesTheProjectsMarkInTheSavedSettings() {
        projects { it.size == 2 }
        val entry = entry(one)
        runBlocking { toggleProjectFavorite(settings, entry) }
        // Read through a new SettingsManagerImpl, so the mark must be on disk.
        assertTrue(SettingsManagerImpl(dir).settings.specialProjects.values.any { one in it })
        // An entry already flagged favourite toggles the mark off again.
        runBlocking { toggleProjectFavorite(settings, entry.copy(project = entry.project.copy(favorite = true))) }
        assertTrue(SettingsManagerImpl(dir).settings.specialProjects.values.none { one in it })
        // Favourite marks never remove projects from the list.
        projects { it.size == 2 }
    }

    @Test
    fun choosingTheProjectsTabIsRememberedAndRefreshesTheProjects() {
        val storage = StorageManagerImpl(dir)
        val os = OSIntegrationManagerImpl(dir)
        val stats = StatisticsManagerImpl(settings, os, dir)
        val window = ToolboxWindow(
            {}, {}, ThemeManagerImpl(settings), am, pm, AccountManagerImpl(settings, os, dir),
            UpdateManagerImpl(settings, dataDir = dir), ApplicationDiskUsageImpl(am, dir), os, SnackbarManagerImpl(stats),
            settings, storage, FeedjetManagerImpl(settings, am), JBPrivacyPolicyImpl(storage), ExternalResourceLoaderImpl(),
            stats, EnterpriseConfigManagerImpl(settings, am, dir)
        )
        projects { it.size == 2 }
        val three = File(dir, "work/three").apply { mkdirs() }.path
        launch("ch-1", three)
        // changeTab to Projects must both refresh pm, picking up three, and save the tab, checked
        // through a new StorageManagerImpl reading the same dir.
        val navigator = NavigatorFactory(window, Screen.Main, SaveableStateRegistry(null) { true })()
        navigator.changeTab(Tab.Projects)
        waitFor { pm.state.value.size == 3 && StorageManagerImpl(dir).storage.selectedMainPageTab == Tab.Projects }
    }
}
