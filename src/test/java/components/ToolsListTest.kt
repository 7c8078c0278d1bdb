/*
 * Exercises the Tools tab of the Main screen in a ToolsTestBed with installed, child, detected,
 * online and available tools. It covers section toggles, keyboard selection and reordering, card
 * buttons and menus, cancelling an install from its progress bar, and removals confirmed through
 * the snackbar. Every test turns off the main clock's auto-advance and moves time itself. Each
 * test waits with waitUntil for the effect to show up in the bed's managers, storage or files.
 * Card contents are found under the card's test tag, the tool's name. Menu anchors carry an empty
 * test tag, so a button without that tag is one of the card's action buttons.
 */
package components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.ToolAndItem
import compose.navigation.DragDown
import compose.navigation.DragUp
import compose.navigation.HideAvailableTools
import compose.navigation.Hotkey
import compose.navigation.UpdateAll
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.event.KeyEvent.VK_DOWN
import java.awt.event.KeyEvent.VK_ENTER
import java.awt.event.MouseEvent
import java.io.File
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipInputStream
import javax.swing.JPanel

@OptIn(ExperimentalTestApi::class, InternalTestApi::class, androidx.compose.ui.InternalComposeUiApi::class)
class ToolsListTest {
    /**
     * Fails any test that is still running after 90 seconds.
     */
    @get:org.junit.Rule
    val timeout: org.junit.rules.Timeout = org.junit.rules.Timeout.seconds(90)

    /**
     * Matches any node whose semantics role is Button.
     */
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    // Section headers span the list's width; card buttons and menu anchors do not
    private val header = SemanticsMatcher("section header") {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.size.width > 500 && it.config.getOrNull(SemanticsProperties.TestTag) == null
    }

    /**
     * Joins every <type>.log found anywhere under the bed's directory, so launches of installed
     * and detected copies are both seen.
     */
    private fun ToolsTestBed.log(applicationType: String) =
        dir.walk().filter { it.name == "$applicationType.log" }.joinToString { it.readText() }

    /**
     * A non-blank log means the tool's script has run at least once.
     */
    private fun ToolsTestBed.launched(applicationType: String) = log(applicationType).isNotBlank()

    /** A primary-button click carrying its AWT event, as the window sends it: a card acts on the primary button only. */
    private fun ComposeUiTest.leftClick(node: SemanticsNodeInteraction) {
        // Aims a quarter of the way across and a third of the way down, so the point falls inside
        // the node. A press and then a release are sent to the scene on the UI thread, each with
        // an AWT MouseEvent for button 1.
        val bounds = node.fetchSemanticsNode().boundsInRoot
        val at = Offset(bounds.left + bounds.width / 4, bounds.top + bounds.height / 3)
        for ((type, id) in listOf(PointerEventType.Press to MouseEvent.MOUSE_PRESSED, PointerEventType.Release to MouseEvent.MOUSE_RELEASED)) {
            val event = MouseEvent(JPanel(), id, 0, 0, at.x.toInt(), at.y.toInt(), 1, false, MouseEvent.BUTTON1)
            runOnUiThread { (this as SkikoComposeUiTest).scene.sendPointerEvent(type, at, nativeEvent = event, button = PointerButton.Primary) }
        }
    }

    /** Unpacks a feed build outside the program and adds the desktop entry that makes it a detected tool. */
    private fun ToolsTestBed.detect(applicationType: String, build: String) {
        // Copies each file of the build's zip from the server under detected/<type> and makes it
        // executable. data.path points the copy at detected-data. The desktop entry goes under
        // .local/share/applications inside dir, which the bed sets as user.home. checkForUpdates
        // then refreshes the manager's state.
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

    /**
     * Searches the unmerged tree, so nodes inside the tagged card are matched one by one and not
     * only as part of the card.
     */
    private fun ComposeUiTest.inCard(tag: String, matcher: SemanticsMatcher) =
        onAllNodes(hasAnyAncestor(hasTestTag(tag)) and matcher, useUnmergedTree = true)

    /**
     * The builds of one type, in the order the local list holds them. The reordering hotkeys
     * change this order.
     */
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
            // Beta IDE appears twice, as the detected card and as the card offered for install.
            onAllNodesWithTag("Beta IDE").assertCountEquals(2)
            val headers = onAllNodes(header, useUnmergedTree = true)
            // Four section headers. The first is not enabled, so it cannot be toggled.
            headers.assertCountEquals(4)
            headers[0].assertIsNotEnabled()
            // The online section's header first: the sections above it keep their places
            headers[2].performClick()
            // Each header click clears one flag in storage, and each is waited for before the next
            // click.
            waitUntil { !bed.storage.storage.displayOnlineTools }
            headers[1].performClick()
            waitUntil { !bed.storage.storage.displayManuallyInstalledTools }
            mainClock.advanceTimeBy(2_000)
            // The available section is hidden through its hotkey, not through its header.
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
            // Down selects the first card and Enter launches it. The local order starts with
            // 241.200 before 241.100.
            runOnIdle { bed.press(Hotkey(VK_DOWN)) }
            runOnIdle { bed.press(Hotkey(VK_ENTER)) }
            waitUntil(timeoutMillis = 30_000) { bed.launched("alpha-ide") }
            assertEquals(listOf("241.200", "241.100"), bed.builds("alpha-ide"))
            // DragDown moves the selected build below the other one and DragUp moves it back, as
            // the local order shows.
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
            // The clock is paused, so it is moved on before the popup's items are searched.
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
            // UpdateAll replaces 241.100 with the feed's 241.200.
            runOnIdle { bed.press(UpdateAll) }
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide") == listOf("241.200") }
            // Installs the old build again so the card has an update. Its button installs 241.200
            // beside the updated copy.
            bed.install("alpha-ide", "241.100")
            inCard("Alpha IDE", button and !hasTestTag(""))[0].performClick()
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide") == listOf("241.200", "241.200") }
        }
    }

    @Test
    fun detectedToolUpdateAsksForTheLicenceAndItsMenuRemovesTheDesktopEntry() = ToolsTestBed().use { bed ->
        bed.detect("beta-ide", "233.10")
        val asked = mutableListOf<ToolAndItem>()
        // Records every tool whose licence the manager asks to have accepted. The detected card's
        // update button should add one.
        bed.apps.askToAcceptLicenseAgreement { asked += it }
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            inCard("Beta IDE", button and !hasTestTag(""))[0].performClick()
            waitUntil(timeoutMillis = 30_000) { asked.isNotEmpty() }
            inCard("Beta IDE", hasTestTag(""))[0].performClick()
            mainClock.advanceTimeBy(1_000)
            // The last menu item removes the detected tool's desktop entry file.
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            waitUntil { !File(bed.dir, ".local/share/applications/beta-ide-detected.desktop").exists() }
        }
    }

    @Test
    fun availableToolInstallsFromTheList() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // With nothing installed, the first button in the Alpha IDE card installs it.
            inCard("Alpha IDE", button)[0].performClick()
            waitUntil(timeoutMillis = 30_000) { bed.builds("alpha-ide").isNotEmpty() }
        }
    }

    @Test
    fun leftClicksLaunchTheInstalledChildAndDetectedTools() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.200")
        bed.detect("beta-ide", "233.10")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            leftClick(onNodeWithTag("Alpha IDE"))
            waitUntil(timeoutMillis = 30_000) { bed.launched("alpha-ide") }
            leftClick(onNodeWithTag("Alpha Gateway"))
            // The child tool is started through the alpha-ide script, which writes " as
            // alpha-gateway" to alpha-ide.log.
            waitUntil(timeoutMillis = 30_000) { bed.log("alpha-ide").contains(" as alpha-gateway") }
            // The first Beta IDE card is the detected one, and clicking it runs the detected
            // copy's script.
            leftClick(onAllNodesWithTag("Beta IDE")[0])
            waitUntil(timeoutMillis = 30_000) { bed.launched("beta-ide") }
        }
    }

    @Test
    fun whatsNewLinkAndAvailableToolCardOpenTheirScreens() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.100")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // The update button comes first, then the link under the version
            inCard("Alpha IDE", button and !hasTestTag("")).onLast().performSemanticsAction(SemanticsActions.OnClick)
            waitUntil { bed.navigator.current.value is Screen.WhatsNewInInstalledTool }
            // With only alpha-ide installed, Beta IDE is shown as an available tool, and its card
            // opens that tool's screen.
            leftClick(onNodeWithTag("Beta IDE"))
            waitUntil { bed.navigator.current.value is Screen.AvailableTool }
        }
    }

    @Test
    fun theProgressBarCancelsARunningInstall() = ToolsTestBed().use { bed ->
        val gate = CountDownLatch(1)
        // The alpha-ide downloads now trickle until gate opens, so the install stays in progress.
        bed.slow("/tools/alpha-ide/", gate)
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // The install runs on its own coroutine, so the test can watch its progress and cancel
            // it.
            val install = GlobalScope.launch { bed.apps.installApplication("alpha-ide", "241.200") }
            val progress = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
            // Moves the clock in 100 ms steps until the card shows a progress bar.
            waitUntil { mainClock.advanceTimeBy(100); inCard("Alpha IDE", progress).fetchSemanticsNodes().isNotEmpty() }
            // While the install runs, the card's action button cancels it.
            inCard("Alpha IDE", button and !hasTestTag(""))[0].performSemanticsAction(SemanticsActions.OnClick)
            waitUntil(timeoutMillis = 10_000) { install.isCompleted }
            // After cancelling, no tool is installed and download-cache is empty or absent.
            assertTrue(bed.apps.state.value.local.isEmpty() && File(bed.dir, "download-cache").list().isNullOrEmpty())
        }
        // Opens the gate so the server's handler can finish writing after the test.
        gate.countDown()
    }

    @Test
    fun detectedToolInstalledHereTooUninstallsOnceTheSnackbarConfirms() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.200")
        bed.detect("alpha-ide", "241.200")
        // A button inside a live region, which is the snackbar's confirm action.
        val confirm = button and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.LiveRegion))
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // Besides the menus only the detected card has a button: uninstall, promoted as the tool is installed here too
            inCard("Alpha IDE", button and !hasTestTag("")).assertCountEquals(1)[0].performClick()
            // Moves the clock on until the snackbar's confirm button appears.
            waitUntil { mainClock.advanceTimeBy(100); onAllNodes(confirm).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(confirm)[0].performSemanticsAction(SemanticsActions.OnClick)
            // Once confirmed, the detected copy's directory is deleted.
            waitUntil { !File(bed.dir, "detected/alpha-ide").exists() }
        }
    }

    @Test
    fun onlineToolCardAndLinkOpenItsPageAndItsMenuRemovesItOnceTheSnackbarConfirms() = ToolsTestBed().use { bed ->
        bed.install("gamma-cloud", "1.0")
        // The single online tool's home page, which both its card and its link open.
        val page = bed.apps.state.value.online.single().feedItem.homeUrl
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            leftClick(onNodeWithTag("Gamma Cloud"))
            // The card click is recorded as an Online event because the bed enables statistics.
            waitUntil { bed.opened == listOf(page) && bed.events().contains("Online") }
            inCard("Gamma Cloud", button and !hasTestTag(""))[0].performSemanticsAction(SemanticsActions.OnClick)
            // The link opens the same page a second time.
            waitUntil { bed.opened == listOf(page, page) }
            inCard("Gamma Cloud", hasTestTag(""))[0].performClick()
            mainClock.advanceTimeBy(1_000)
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            val confirm = button and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.LiveRegion))
            waitUntil { mainClock.advanceTimeBy(100); onAllNodes(confirm).fetchSemanticsNodes().isNotEmpty() }
            onAllNodes(confirm)[0].performSemanticsAction(SemanticsActions.OnClick)
            waitUntil { bed.apps.state.value.online.isEmpty() }
        }
    }
}
