/*
 * Drives the Projects tab's ProjectsList composable against real application, settings and
 * projects managers. setUp installs two alpha-ide builds from the local server's tools feed and
 * launches the ch-1 tool on two work folders. It then refreshes until the projects manager lists
 * both folders. Each test shows the list with the composition locals it reads and acts through the
 * search text, a project's menu or recorded hotkeys. It then checks the effect in the tool's log,
 * in the projects state or in the saved settings.
 */
package components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import com.sun.net.httpserver.HttpServer
import compose.navigation.Hotkey
import compose.navigation.ProjectAddToFavorites
import compose.navigation.ProjectHide
import jewel.JewelTheme
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.nio.file.Files

/** The Projects tab's list with the real managers; the projects are recorded by the stand-in tool's launchers. */
@OptIn(ExperimentalTestApi::class)
class ProjectsListTest {
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private lateinit var settings: SettingsManagerImpl
    private lateinit var am: ApplicationManagerImpl
    private lateinit var pm: ProjectsManagerImpl
    private lateinit var one: String
    private lateinit var two: String
    /**
     * The search text passed to ProjectsList. Tests change it and then wait for idle so the list
     * recomposes with the new filter.
     */
    private val filter = mutableStateOf("")
    /**
     * Keeps the shortcuts the list registers, so press can call their actions directly.
     */
    private val window = ToolsTestBed.RecordingWindow()

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("projects").toFile()
        System.setProperty("app.data.dir", dir.path)
        server = standin.start(0)
        // The tools feed is the local server's /tools, so checkForUpdates and installApplication
        // get their builds from it.
        File(dir, "settings.json").writeText("""{"toolsFeedUrl":"http://127.0.0.1:${server.address.port}/tools"}""")
        settings = SettingsManagerImpl(dir)
        am = ApplicationManagerImpl(settings, OSIntegrationManagerImpl(dir), dir)
        runBlocking {
            am.checkForUpdates()
            am.installApplication("alpha-ide", "241.200")
            am.installApplication("alpha-ide", "241.100")
        }
        one = File(dir, "work/one").apply { mkdirs() }.path
        two = File(dir, "work/two").apply { mkdirs() }.path
        launch("ch-1", one)
        launch("ch-1", two)
        pm = ProjectsManagerImpl(am, settings)
        // A project is listed only after the launched process has left its record. refresh is
        // retried until both folders are listed; waitFor fails the test after 20 seconds.
        waitFor { runBlocking { pm.refresh() }; pm.state.value.size == 2 }
    }

    @After
    fun tearDown() {
        server.stop(0)
        dir.deleteRecursively()
    }

    /**
     * Runs the tool's bin/alpha-ide.sh with the paths as arguments and requires exit code 0.
     * waitFor blocks, so the launch has finished before the test goes on.
     */
    private fun launch(channelId: String, vararg paths: String) {
        val tool = am.state.value.local.single { it.channelId == channelId }
        assertEquals(0, ProcessBuilder(listOf(File(tool.fullPath, "bin/alpha-ide.sh").path) + paths).start().waitFor())
    }

    /**
     * Counts the lines ending in a space and the path in alpha-ide.log under the tool's IntelliJ
     * data location. That is the number of times this tool was launched on the path. setUp's
     * launch already makes it 1, so a launch from the UI makes it 2.
     */
    private fun opened(channelId: String, path: String) =
        File(am.state.value.local.single { it.channelId == channelId }.settingsModel.intellij!!.dataLocation, "log/alpha-ide.log")
            .readLines().count { it.endsWith(" $path") }

    /**
     * Polls every 50 ms. Once 20 seconds have passed with the condition still false, the
     * assertTrue fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /**
     * By default a new navigator on a fresh StorageManagerImpl. The last test passes its own
     * navigator so it can read the selected tab afterwards.
     */
    private fun ComposeUiTest.show(navigator: NavigatorImpl = NavigatorImpl(Screen.Main, StorageManagerImpl(dir))) {
        setContent {
            JewelTheme(false) {
                CompositionLocalProvider(
                    LocalApplicationWindow provides window,
                    LocalNavigator provides navigator,
                    LocalApplicationManager provides am,
                    LocalSettingsManager provides settings,
                    LocalOsIntegration provides OSIntegrationManagerImpl(dir),
                    LocalI18n provides getI18n(),
                ) {
                    ProjectsList(pm.state.collectAsState().value, filter.value)
                }
            }
        }
    }

    /** Lets the UI run (the list's coroutines run on its thread) until [condition] holds. */
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitFor { waitForIdle(); condition() }

    /**
     * Opens a project's menu. It clicks the first child with the Button role under the node tagged
     * with the project's name; the tests pass the folder name.
     */
    private fun ComposeUiTest.menu(project: String) =
        onNodeWithTag(project).onChildren().filter(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).onFirst().performClick()

    /**
     * Calls every recorded shortcut bound to the hotkey once the UI is idle, as the window would
     * on that key.
     */
    private fun ComposeUiTest.press(hotkey: Hotkey) = runOnIdle { window.shortcuts.filter { it.hotkey == hotkey }.forEach { it.action() } }

    /**
     * Turns a Compose key into a Hotkey through its native key code.
     */
    private fun ComposeUiTest.press(key: Key) = press(Hotkey(key.nativeKeyCode))

    @Test
    fun theSearchTextFiltersTheProjects() = runComposeUiTest {
        show()
        // "ONE" finds the folder one, so matching ignores case. "work/t" keeps only two, so the
        // text is also matched against the path.
        filter.value = "ONE"
        waitForIdle()
        onNodeWithTag("one").assertExists()
        onNodeWithTag("two").assertDoesNotExist()
        filter.value = "work/t"
        waitForIdle()
        onNodeWithTag("one").assertDoesNotExist()
        onNodeWithTag("two").assertExists()
    }

    @Test
    fun theProjectMenuOpensTheProjectWithItsTool() = runComposeUiTest {
        show()
        menu("one")
        // The first clickable item of the menu popup opens the project, which brings its count to
        // 2.
        onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onFirst().performClick()
        await { opened("ch-1", one) == 2 }
    }

    @Test
    fun theArrowKeysMoveTheSelectionAndEnterOpensTheSelectedProject() = runComposeUiTest {
        show()
        // These moves leave two selected, and MoveEnd then selects one, as the checks after each
        // Enter show.
        press(Key.DirectionDown)
        press(Key.DirectionDown)
        press(Key.DirectionDown)
        press(Key.DirectionUp)
        press(Key.Enter)
        await { opened("ch-1", two) == 2 }
        press(Key.MoveEnd)
        press(Key.Enter)
        await { opened("ch-1", one) == 2 }
    }

    @Test
    fun theMenuChoosesTheToolThatOpensTheProject() = runComposeUiTest {
        // Waiting a second gives ch-2's launch on two a later recorded time than setUp's launch.
        Thread.sleep(1_000) // the tools record the time in seconds
        launch("ch-2", two)
        // Once ch-2 has been launched on two, the first project listed has two open items.
        await { runBlocking { pm.refresh() }; pm.state.value.first().openItems.size == 2 }
        show()
        menu("two")
        // Both tool entries read Alpha IDE. The second one becomes the project's default open
        // item, and Enter then opens two with ch-1.
        onAllNodesWithText("Alpha IDE")[1].performClick()
        await { runBlocking { pm.refresh() }; pm.state.value.first().defaultOpenItemKey == pm.state.value.first().openItems[1].key }
        press(Key.DirectionDown)
        press(Key.Enter)
        await { opened("ch-1", two) == 2 }
    }

    @Test
    fun theHotkeysMarkAndHideTheSelectedProject() = runComposeUiTest {
        show()
        press(Key.DirectionDown)
        // After the favourite hotkey the state lists one project, and after the hide hotkey it
        // lists none.
        press(ProjectAddToFavorites)
        await { runBlocking { pm.refresh() }; pm.state.value.size == 1 }
        press(Key.DirectionDown)
        press(ProjectHide)
        await { runBlocking { pm.refresh() }; pm.state.value.isEmpty() }
        // A new SettingsManagerImpl reads from disk, so this shows that both paths were saved
        // among the specialProjects lists.
        await { SettingsManagerImpl(dir).settings.specialProjects.values.any { one in it && two in it } }
    }

    @Test
    fun withNoProjectsTheLinkGoesToTheToolsTab() = runComposeUiTest {
        val storage = StorageManagerImpl(dir)
        // The saved tab starts as Projects, so reaching Tools proves the link switched it.
        runBlocking { storage.update { it.setSelectedMainPageTab(Tab.Projects) } }
        val navigator = NavigatorImpl(Screen.Main, storage)
        // With tool-data gone, refresh finds no projects, and the list shows its empty state with
        // the link.
        File(dir, "tool-data").deleteRecursively()
        await { runBlocking { pm.refresh() }; pm.state.value.isEmpty() }
        show(navigator)
        onAllNodes(hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick) // its blank label has no width
        await { navigator.mainPageTab == Tab.Tools }
    }
}
