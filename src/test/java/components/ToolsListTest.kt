package components

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.ToolAndItem
import compose.navigation.DragDown
import compose.navigation.DragUp
import compose.navigation.HideAvailableTools
import compose.navigation.Hotkey
import compose.navigation.UpdateAll
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.event.KeyEvent.VK_DOWN
import java.awt.event.KeyEvent.VK_ENTER
import java.io.File
import java.net.URI
import java.util.zip.ZipInputStream

@OptIn(ExperimentalTestApi::class)
class ToolsListTest {
    @get:org.junit.Rule
    val timeout: org.junit.rules.Timeout = org.junit.rules.Timeout.seconds(90)

    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    // Section headers span the list's width; card buttons and menu anchors do not
    private val header = SemanticsMatcher("section header") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.size.width > 500 && it.config.getOrNull(SemanticsProperties.TestTag) == null
    }

    private fun ToolsTestBed.launched(applicationType: String) =
        dir.walk().any { it.name == "$applicationType.log" && it.readText().isNotBlank() }

    /** Unpacks a feed build outside the program and adds the desktop entry that makes it a detected tool. */
    private fun ToolsTestBed.detect(applicationType: String, build: String) {
        val root = File(dir, "detected/$applicationType")
        ZipInputStream(URI("http://127.0.0.1:${server.address.port}/tools/$applicationType/$build.zip").toURL().openStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                File(root, entry.name).apply { parentFile.mkdirs(); outputStream().use(zip::copyTo) }.setExecutable(true)
            }
        }
        File(root, "bin/tool.properties").writeText("data.path=${File(dir, "detected-data").path}\n")
        File(dir, ".local/share/applications/$applicationType-detected.desktop").apply { parentFile.mkdirs() }
            .writeText("[Desktop Entry]\nName=Detected\nExec=${root.path}/bin/$applicationType.sh %f\n")
        runBlocking { apps.checkForUpdates() }
    }

    private fun ComposeUiTest.inCard(tag: String, matcher: SemanticsMatcher) =
        onAllNodes(hasAnyAncestor(hasTestTag(tag)) and matcher, useUnmergedTree = true)

    private fun ToolsTestBed.builds(type: String) = apps.state.value.local.filter { it.feedItem.applicationType == type }.map { it.feedItem.build }

    @Test
    fun sectionsShowEachKindOfToolAndTheirTogglesAreSaved() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.200")
        bed.install("gamma-cloud", "1.0")
        bed.detect("beta-ide", "233.10")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            onNodeWithTag("Alpha IDE").assertExists()
            onNodeWithTag("Gamma Cloud").assertExists()
            onAllNodesWithTag("Beta IDE").assertCountEquals(2)
            val headers = onAllNodes(header, useUnmergedTree = true)
            headers.assertCountEquals(4)
            headers[0].assertIsNotEnabled()
            headers[1].performClick()
            waitUntil { !bed.storage.storage.displayManuallyInstalledTools }
            mainClock.advanceTimeBy(2_000)
            runOnIdle { bed.press(HideAvailableTools) }
            waitUntil { !bed.storage.storage.displayAvailableTools }
            mainClock.advanceTimeBy(2_000)
        }
    }

    @Test
    fun arrowsSelectEnterLaunchesAndCtrlShiftArrowsReorder() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.200")
        bed.install("alpha-ide", "241.100")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            runOnIdle { bed.press(Hotkey(VK_DOWN)) }
            runOnIdle { bed.press(Hotkey(VK_ENTER)) }
            waitUntil(timeoutMillis = 30_000) { bed.launched("alpha-ide") }
            assertEquals(listOf("241.200", "241.100"), bed.builds("alpha-ide"))
            runOnIdle { bed.press(DragDown) }
            waitUntil { bed.builds("alpha-ide") == listOf("241.100", "241.200") }
            runOnIdle { bed.press(DragUp) }
            waitUntil { bed.builds("alpha-ide") == listOf("241.200", "241.100") }
        }
    }

    @Test
    fun installedToolMenuItemsTakeTheSettingsBranch() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.100")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // The menu's ids are hidden, so its last item (uninstall) takes the first branch: the tool's settings
            inCard("Alpha IDE", hasTestTag(""))[0].performClick()
            mainClock.advanceTimeBy(1_000)
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            waitUntil { bed.navigator.current.value is Screen.InstalledToolSettings }
        }
    }

    @Test
    fun updateAllAndTheUpdateButtonInstallTheDefaultUpdate() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.100")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            runOnIdle { bed.press(UpdateAll) }
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide") == listOf("241.200") }
            bed.install("alpha-ide", "241.100")
            inCard("Alpha IDE", button and !hasTestTag(""))[0].performClick()
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide") == listOf("241.200", "241.200") }
        }
    }

    @Test
    fun detectedToolUpdateAsksForTheLicenceAndItsMenuRemovesTheDesktopEntry() = ToolsTestBed().use { bed ->
        bed.detect("beta-ide", "233.10")
        val asked = mutableListOf<ToolAndItem>()
        bed.apps.askToAcceptLicenseAgreement { asked += it }
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            inCard("Beta IDE", button and !hasTestTag(""))[0].performClick()
            waitUntil(timeoutMillis = 30_000) { asked.isNotEmpty() }
            inCard("Beta IDE", hasTestTag(""))[0].performClick()
            mainClock.advanceTimeBy(1_000)
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            waitUntil { !File(bed.dir, ".local/share/applications/beta-ide-detected.desktop").exists() }
        }
    }

    @Test
    fun availableToolInstallsFromTheList() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            inCard("Alpha IDE", button)[0].performClick()
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide").isNotEmpty() }
        }
    }
}
