/*
 * Exercises the installed tool's settings screen on a fixture where build 241.100 is installed,
 * checking results through manager state, saved files, the navigator and `opened`. Controls are
 * found by role and position, so the indices in these helpers and tests depend on the screen's
 * layout: adding, removing or moving a button, switch or text field shifts them. show navigates
 * before it composes a wrapper that collects the manager's state, so the screen follows state
 * changes, and stop closes the fixture after each test.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import compose.views.tools.ToolScreenFixture
import compose.views.tools.waitFor
import navigation.Screen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The installed tool's settings screen (IT jobs) on Alpha IDE 2024.1, for which 2024.1.1 is an update. */
@OptIn(ExperimentalTestApi::class)
class InstalledToolSettingsTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with its own server,
     * data directory and finished install of 241.100.
     */
    private val f = ToolScreenFixture().apply { install("alpha-ide", "241.100") }

    @After
    fun stop() = f.close()

    /** The screen as the window's navigation shows it: for the installed entry of the current state. */
    private fun ComposeUiTest.show() {
        // Navigates before setContent, so the current screen is InstalledToolSettings while the
        // screen composes. The channel comes from the installed entry.
        f.navigator.navigate(Screen.InstalledToolSettings(ApplicationIdAndChannel("alpha-ide", f.local("alpha-ide").channelId)))
        setContent { f.Provide { Screen() } }
    }

    @Composable
    private fun Screen() {
        // collectAsState recomposes on each state change. Once the entry is gone, for example
        // after uninstall, nothing is drawn.
        f.apps.state.collectAsState().value.local.firstOrNull { it.feedItem.applicationType == "alpha-ide" }?.let { Settings(it) }
    }

    private fun ComposeUiTest.role(role: Role) =
        onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, role), useUnmergedTree = true)

    /** Header buttons from the end: what's new link, skip, update. */
    private fun ComposeUiTest.footer(fromEnd: Int) = role(Role.Button).fetchSemanticsNodes().let { role(Role.Button)[it.size - 1 - fromEnd] }

    /**
     * Invokes the OnClick semantics action directly rather than injecting a pointer click.
     */
    private fun SemanticsNodeInteraction.click() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * The tab row is the node that has a horizontal scroll range. Its child at index 1 is the
     * second tab.
     */
    private fun ComposeUiTest.tab(index: Int) =
        onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange), useUnmergedTree = true).onChildAt(index)

    /** Expands the collapsible configuration section (the first button after the header's back button). */
    private fun ComposeUiTest.expandConfiguration() {
        // Index 0 is the back button. waitForIdle lets the expanded controls exist before later
        // index lookups.
        role(Role.Button)[1].click()
        waitForIdle()
    }

    @Test
    fun updateFromHeader() = runComposeUiTest {
        show()
        footer(2).click()
        waitFor { f.local("alpha-ide").feedItem.build == "241.200" && f.local("alpha-ide").progress == null }
    }

    @Test
    fun skipUpdate() = runComposeUiTest {
        show()
        footer(1).click()
        waitFor { f.local("alpha-ide").skippedUpdate?.feedItem?.build == "241.200" }
        // After the skip, no default update may remain.
        assertEquals(null, f.local("alpha-ide").defaultUpdate)
    }

    @Test
    fun whatsNewOfTheUpdate() = runComposeUiTest {
        show()
        footer(0).click()
        // The check runs straight after the click, with no wait.
        assertEquals("241.200", (f.navigator.current.value as Screen.WhatsNewInInstalledTool).toolVersion.build)
    }

    @Test
    fun aboutTab() = runComposeUiTest {
        show()
        onAllNodesWithText("Alpha IDE").assertCountEquals(1) // the title
        tab(1).click()
        waitForIdle()
        onAllNodesWithText("Alpha IDE").assertCountEquals(2) // and the tool's card
    }

    @Test
    fun autoUpdateSavedAndKept() = runComposeUiTest {
        show()
        role(Role.Switch)[0].click()
        // Waits first for the saved flag and then for the switch to show it, before restarting.
        // The new manager must read the flag from disk, and its own update check then installs
        // 241.200 without a click.
        waitFor { f.local("alpha-ide").settings?.isAutomaticallyUpdateApp == true }
        waitUntil { runCatching { role(Role.Switch)[0].assertIsOn() }.isSuccess }
        f.restart()
        assertTrue(f.local("alpha-ide").settings!!.isAutomaticallyUpdateApp)
        waitFor { f.local("alpha-ide").feedItem.build == "241.200" }
    }

    @Test
    fun updateChannel() = runComposeUiTest {
        show()
        // The click goes to the label's parent node. The early access channel makes 242.50 the
        // default update and stores the quality id "eap".
        onNodeWithText("Early access", useUnmergedTree = true).onParent().click()
        waitFor { f.local("alpha-ide").defaultUpdate?.feedItem?.build == "242.50" }
        assertEquals("eap", f.local("alpha-ide").settings!!.filter.updateQuality!!.id)
    }

    @Test
    fun stayOnMajorVersion() = runComposeUiTest {
        show()
        role(Role.Switch)[1].click()
        waitFor { f.local("alpha-ide").settings?.filter?.majorVersion?.name == "2024.1" }
        waitFor { runCatching { role(Role.Switch)[1].assertIsOn() }.isSuccess }
    }

    @Test
    fun uninstallAfterConfirmation() = runComposeUiTest {
        show()
        footer(3).click()
        // Uninstall asks for confirmation through a snackbar. Performing its action confirms,
        // after which the list is empty and navigation is back on Main.
        waitFor { f.snackbarHost.currentSnackbarData != null }
        f.snackbarHost.currentSnackbarData!!.performAction()
        waitFor { f.apps.state.value.local.isEmpty() && f.navigator.current.value == Screen.Main }
    }

    @Test
    fun installLocation() = runComposeUiTest {
        show()
        expandConfiguration()
        onNodeWithText(f.local("alpha-ide").displayPath, useUnmergedTree = true).assertExists()
        role(Role.Button)[3].click()
        assertEquals(listOf(f.local("alpha-ide").fullPath), f.opened)
    }

    @Test
    fun versionRow() = runComposeUiTest {
        show()
        expandConfiguration()
        onNodeWithText("2024.1", useUnmergedTree = true).assertExists()
    }

    @Test
    fun maximumHeapSize() = runComposeUiTest {
        show()
        expandConfiguration()
        // The first text field is the heap size. Writing 2048 must produce a file under
        // dataLocation that holds -Xmx2048m.
        onAllNodes(hasSetTextAction())[0].performTextReplacement("2048")
        val vmOptions = { File(f.local("alpha-ide").settingsModel.intellij!!.dataLocation).walk().firstOrNull { it.isFile && "-Xmx2048m" in it.readText() } }
        waitFor { vmOptions() != null }
        // The later "10" must leave that file alone, so its -Xmx lines stay exactly the 2048 one.
        onAllNodes(hasSetTextAction())[0].performTextReplacement("10")
        waitForIdle()
        assertEquals(listOf("-Xmx2048m"), vmOptions()!!.readLines().filter { it.startsWith("-Xmx") })
    }

    @Test
    fun editVmOptionsFile() = runComposeUiTest {
        show()
        expandConfiguration()
        // After expanding, index 6 opens the VM options file, and its content must be exactly one
        // -Xmx line.
        role(Role.Button)[6].click()
        waitFor { f.opened.isNotEmpty() }
        assertEquals("-Xmx750m\n", File(f.opened.single()).readText())
    }

    @Test
    fun dataLocation() = runComposeUiTest {
        show()
        expandConfiguration()
        val path = File(f.dir, "alpha-data").path
        // The second text field is the data location; the new path only takes effect after the
        // apply button.
        onAllNodes(hasSetTextAction())[1].performTextReplacement(path)
        role(Role.Button)[5].click() // apply
        waitFor { f.local("alpha-ide").settingsModel.intellij!!.dataLocation == path }
    }

    @Test
    fun shellScriptsLink() = runComposeUiTest {
        show()
        expandConfiguration()
        // Index 7 is the shell scripts link, which must navigate to Settings scrolled to the
        // ShellScripts field.
        role(Role.Button)[7].click()
        assertEquals(compose.views.settings.Fields.ShellScripts, (f.navigator.current.value as Screen.Settings).scrollToField)
    }

    @Test
    fun shellScriptName() = runComposeUiTest {
        // Shell scripts are enabled before show, so the script name field is present as the third
        // text field.
        runBlocking { f.settings.updateSettings { it.shellScripts.enabled = true } }
        show()
        expandConfiguration()
        onAllNodes(hasSetTextAction())[2].performTextReplacement("alpha")
        waitFor { f.local("alpha-ide").settings?.shellScript == "alpha" }
    }

    @Test
    fun customNameSavedAndKept() = runComposeUiTest {
        show()
        expandConfiguration()
        // The last text field is the custom name; restart checks that the name is read back from
        // disk.
        onAllNodes(hasSetTextAction()).onLast().performTextReplacement("My Alpha")
        waitFor { f.local("alpha-ide").settings?.customName == "My Alpha" }
        f.restart()
        assertEquals("My Alpha", f.local("alpha-ide").settings?.customName)
    }

    @Test
    fun whatsNewOfTheInstalledVersion() = runComposeUiTest {
        show()
        tab(1).click()
        waitForIdle()
        // On the About tab, index 2 opens the installed version's release notes and index 1 opens
        // the tool's logs.
        role(Role.Button)[2].click()
        assertEquals("241.100", (f.navigator.current.value as Screen.WhatsNewInInstalledTool).toolVersion.build)
    }

    @Test
    fun toolLogsNotFound() = runComposeUiTest {
        show()
        tab(1).click()
        waitForIdle()
        role(Role.Button)[1].click()
        // No logs exist for the fresh install, so a snackbar must appear.
        waitFor { f.snackbarHost.currentSnackbarData != null }
    }

    @Test
    fun otherVersionsLink() = runComposeUiTest {
        show()
        tab(1).click()
        waitForIdle()
        // Counts from the end: this is the fourth button from the last on the About tab.
        role(Role.Button).fetchSemanticsNodes().size.let { role(Role.Button)[it - 4].click() }
        assertTrue(f.navigator.current.value is Screen.ToolVersions)
    }
}
