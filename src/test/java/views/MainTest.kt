package views

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProviderImpl
import com.jetbrains.toolbox.accounts.UserInfo
import components.ToolsTestBed
import compose.navigation.ChangeTab
import compose.navigation.ChangeTabToProjects
import compose.navigation.ChangeTabToTools
import compose.navigation.Search
import compose.navigation.UpdateToolbox
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.jba
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CountDownLatch
import javax.swing.JPanel

@OptIn(ExperimentalTestApi::class, androidx.compose.ui.InternalComposeUiApi::class)
class MainTest {
    /**
     * Ninety seconds for each test, so a wait that never ends fails the test instead of stalling
     * the run.
     */
    @get:org.junit.Rule
    val timeout: org.junit.rules.Timeout = org.junit.rules.Timeout.seconds(90)

    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    /**
     * The loader is the progress indicator with no known range.
     */
    private val loader = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)

    /** Lets frames and animations run until [condition] holds. */
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000) { mainClock.advanceTimeBy(100); condition() }

    private fun ComposeUiTest.count(matcher: SemanticsMatcher) = onAllNodes(matcher).fetchSemanticsNodes().size

    @Test
    fun tabsSwitchByClickAndHotkeysAndAreRemembered() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            // The clock only moves when the test moves it: await advances it 100 ms on each poll,
            // for up to 10 s.
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            onNodeWithText(Tab.Projects.name).performClick()
            // The tab is stored after the click is handled, hence the wait.
            waitUntil { bed.storage.storage.selectedMainPageTab == Tab.Projects }
            bed.press(ChangeTabToTools)
            assertEquals(Tab.Tools, bed.navigator.mainPageTab)
            bed.press(ChangeTabToProjects)
            assertEquals(Tab.Projects, bed.navigator.mainPageTab)
            // ChangeTab switches to the other tab: from Projects it lands on Tools.
            bed.press(ChangeTab)
            assertEquals(Tab.Tools, bed.navigator.mainPageTab)
            // A tab chosen by hotkey is stored too, not only one chosen by click.
            waitUntil { bed.storage.storage.selectedMainPageTab == Tab.Tools }
        }
    }

    @Test
    fun searchFiltersByTypingAndHotkeyAndClears() = ToolsTestBed().use { bed ->
        bed.install("alpha-ide", "241.200")
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            val field = onNode(hasSetTextAction())
            // Typing anywhere starts the search with the typed character; a shortcut such as Ctrl+1 doesn't
            val type = bed.appWindow.defaultKeyAction.getValue(KeyEventType.Unknown)
            val ctrl1 = java.awt.event.KeyEvent(JPanel(), java.awt.event.KeyEvent.KEY_TYPED, 0, java.awt.event.KeyEvent.CTRL_DOWN_MASK, 0, '1')
            runOnIdle { type(KeyEvent(Key.One, KeyEventType.Unknown, isCtrlPressed = true, nativeEvent = ctrl1)) }
            field.assertTextEquals("")
            val typed = java.awt.event.KeyEvent(JPanel(), java.awt.event.KeyEvent.KEY_TYPED, 0, 0, 0, 'g')
            runOnIdle { type(KeyEvent(Key.G, KeyEventType.Unknown, nativeEvent = typed)) }
            field.assertTextEquals("g")
            // Text input is appended, so the field now holds "gam".
            field.performTextInput("am")
            // "gam" matches Gamma Cloud but not Alpha IDE.
            onNodeWithTag("Gamma Cloud").assertExists()
            onNodeWithTag("Alpha IDE").assertDoesNotExist()
            // "gamzzz" matches no tool.
            field.performTextInput("zzz")
            onAllNodes(hasTestTag("Alpha IDE") or hasTestTag("Beta IDE") or hasTestTag("Gamma Cloud")).assertCountEquals(0)
            // The clear button appears right of the field once it holds text (Esc needs the window's AWT key event)
            onAllNodes(button and SemanticsMatcher("beside the field") { it.boundsInRoot.top > 60f && it.boundsInRoot.bottom < 110f }).onLast().performClick()
            field.assertTextEquals("")
            // Clearing the field brings back the full list.
            onNodeWithTag("Alpha IDE").assertExists()
            field.performTextInput("alpha")
            // The Search hotkey focuses the field and keeps the text it holds.
            runOnIdle { bed.press(Search) }
            field.assertIsFocused()
            field.assertTextEquals("alpha")
        }
    }

    @Test
    fun menuItemsTakeTheSettingsBranch() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // The menu's ids are hidden: its last item (quit) runs the first branch, settings, which records its event;
            // the navigation itself stays on Main, Main's and Settings' hidden ids being equal
            onAllNodesWithTag("")[0].performClick()
            // A second of frames lets the popup open before its items are looked up.
            mainClock.advanceTimeBy(1_000)
            onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).onLast().performClick()
            waitUntil(timeoutMillis = 5_000) { bed.events().contains("SelfSettings") }
        }
    }

    @Test
    fun theLoaderShowsWhileTheToolsAreChecked() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            val hold = CompletableDeferred<Unit>()
            bed.apps.onCheckingForUpdates { hold.await() } // subscribed after Main: holds the check open once Main heard of it
            // Launched apart from the test, because the check stays suspended until hold
            // completes.
            val check = GlobalScope.launch { bed.apps.checkForUpdates() }
            // The loader shows while the check is held open.
            await { count(loader) == 1 }
            hold.complete(Unit)
            // Once released, the check ends and the loader goes.
            await { check.isCompleted && count(loader) == 0 }
        }
    }

    @Test
    fun theUpdateLinkAndItsHotkeyUpdateTheAppWhileTheIndicatorShows() = ToolsTestBed().use { bed ->
        val gate = CountDownLatch(1)
        bed.slow("/update/download/tools-app", gate) // longer than the feed's own context, so it takes the downloads
        // Its zeros are no archive: the install fails and the update stays offered, so the link comes back
        val downloaded = { File(bed.dir, "updates").list().orEmpty().any { it.endsWith(".zip") } }
        // The link is a button whose test tag is not "" and that lies in the header, within 60 px
        // of the top.
        val link = button and !hasTestTag("") and SemanticsMatcher("in the header") { it.boundsInRoot.bottom < 60f }
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            await { count(link) == 1 }
            onNode(link).performSemanticsAction(SemanticsActions.OnClick)
            // While the gate holds the download, the loader shows in place of the link.
            await { count(loader) == 1 && count(link) == 0 }
            gate.countDown()
            // A .zip in updates shows the download ended; the failed install puts the link back.
            await { downloaded() && count(loader) == 0 && count(link) == 1 }
            // Emptying updates means the next .zip can only come from the hotkey.
            File(bed.dir, "updates").deleteRecursively()
            runOnIdle { bed.press(UpdateToolbox) }
            await { downloaded() }
        }
        // Counting down again frees the held download if the test failed before the gate opened;
        // at zero it does nothing.
        gate.countDown()
    }

    @Test
    fun theSignInWarningOfAnInactiveAccountOpensTheSignInPage() = ToolsTestBed().use { bed ->
        // An account whose token the service no longer knows, as the check at start marks it
        (bed.window.accountManager.jba as JetBrainsAccountProviderImpl).accounts.value =
            listOf(JetBrainsAccount("old", false, UserInfo("old", "", "", "old@x")))
        runComposeUiTest {
            mainClock.autoAdvance = false
            setContent { bed.Content() }
            // The warning's anchor comes before the menu's in the header; its item holds the sign-in link
            onAllNodesWithTag("")[0].performClick()
            // A second of frames lets the popup open.
            mainClock.advanceTimeBy(1_000)
            onNode(button and hasAnyAncestor(isPopup())).performSemanticsAction(SemanticsActions.OnClick)
            // The sign-in page is opened with its session, which the register page below takes
            // over.
            await { bed.opened.any { "/account/login?session=" in it } }
            // Signed in on that page, the account is active
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI(bed.opened[0].replace("/login?", "/register?") +
                "&email=n-${System.nanoTime()}@x&password=pw")).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding())
            // The address holds System.nanoTime(), so every run registers a new one; register
            // refuses an address it already has.
            await { bed.window.accountManager.accounts.value.any { it.active } }
        }
    }
}
