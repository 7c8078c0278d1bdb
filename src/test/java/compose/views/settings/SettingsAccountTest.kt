/*
 * Shows the window's full navigation content on a Settings screen backed by ToolsTestBed. It walks
 * two flows: signing accounts in and out from the account card, and downloading the app update
 * from the what's-new screen. The main clock is paused, so await advances it 100 ms per check and
 * frames move only then. Buttons are addressed by index among all Button-role nodes, so any button
 * added above them shifts every index used here. Sign-in is completed by posting to a register URL
 * derived from the last page the program asked to open.
 */
package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import components.ToolsTestBed
import compose.AppSettings
import jewel.JewelTheme
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.jba
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CountDownLatch

@OptIn(ExperimentalTestApi::class)
class SettingsAccountTest {
    /**
     * Stops either test after 90 seconds, since each runs many awaits of up to 10 seconds in a
     * row.
     */
    @get:org.junit.Rule
    val timeout: org.junit.rules.Timeout = org.junit.rules.Timeout.seconds(90)

    private val bed = ToolsTestBed()
    private val navigator = NavigatorImpl(Screen.Settings(), bed.storage)
    private val jba = bed.window.accountManager.jba
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @After
    fun close() = bed.close()

    /** Lets frames and animations run until [condition] holds. */
    private fun ComposeUiTest.await(condition: () -> Boolean) = waitUntil(timeoutMillis = 10_000) { mainClock.advanceTimeBy(100); condition() }

    private fun ComposeUiTest.count(matcher: SemanticsMatcher) = onAllNodes(matcher).fetchSemanticsNodes().size

    private fun ComposeUiTest.click(index: Int) = onAllNodes(button)[index].performSemanticsAction(SemanticsActions.OnClick)

    /** Registers [email] on the sign-in page the program opened last, as the user does in the browser. */
    private fun signIn(email: String) = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI(bed.opened.last().replace("/login?", "/register?") + "&email=$email&password=pw"))
            .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding())

    /** The screen of [navigator] as the window shows it, once the app's update is known (the app card's link then shows). */
    private fun show(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        // With auto-advance off, time passes only through advanceTimeBy, as await does it.
        mainClock.autoAdvance = false
        waitUntil(timeoutMillis = 10_000) { bed.updates.status.value.updateAvailable }
        setContent {
            JewelTheme(false) {
                CompositionLocalProvider(
                    LocalApplicationWindow provides bed.appWindow, LocalNavigator provides navigator,
                    AppSettings provides bed.settings.settings, LocalApplicationManager provides bed.apps,
                    LocalProjectsManager provides bed.window.projectsManager, LocalAccountManager provides bed.window.accountManager,
                    LocalOsIntegration provides bed.os, LocalSettingsManager provides bed.settings, LocalStorageManager provides bed.storage,
                    LocalUpdateManager provides bed.updates, LocalDiskUsage provides bed.window.diskUsage,
                    LocalThemeManager provides bed.window.themeManager, LocalI18n provides getI18n(),
                    LocalSnackbarManager provides bed.window.snackbarManager, LocalStatisticsManager provides bed.stats,
                    LocalEnterpriseConfigManager provides bed.window.configManager, LocalFeedjetManager provides bed.window.feedjetManager,
                    LocalExternalResourceLoader provides bed.window.resourceLoader,
                ) {
                    ToolboxWindowNavigationContent(navigator, bed.window, bed.apps.state.collectAsState(), bed.updates.status.collectAsState())()
                }
            }
        }
        block()
    }

    @Test
    fun accountCardSignsInOpensTheManagePageSwitchesAndLogsOut() = show {
        // buttons: back, log, copy, what's new, then the account card's: sign in, register
        val signedOut = count(button)
        click(4)
        await { bed.opened.any { "/account/login?session=" in it } }
        // nanoTime makes each email unique to the run.
        signIn("a-${System.nanoTime()}@x")
        await { jba.accounts.value.size == 1 }
        // A second account, signed in the same way, becomes the primary one
        val second = GlobalScope.launch { jba.login() }
        // The second login opens a second page, which signIn then reads as the last one.
        await { bed.opened.size == 2 }
        signIn("b-${System.nanoTime()}@x")
        await { second.isCompleted && jba.accounts.value.size == 2 }
        val (a, b) = jba.accounts.value
        // The card's buttons 4, 5, 6: log out, switch to the other account, manage
        await { count(button) == signedOut + 1 }
        // Once the card has one button more than when signed out, the account signed in last is
        // primary.
        assertEquals(b, jba.primaryAccount.value)
        click(6)
        await { bed.opened.size == 3 }
        // The manage URL is the sign-in page's base plus /manage?user= and the primary's id, e.g.
        // base/account/login?session=s gives base/account/manage?user=<b.id>.
        assertEquals(bed.opened[1].substringBefore("/login") + "/manage?user=" + b.id, bed.opened[2])
        click(5)
        // Switching changes the primary account without signing anyone out.
        await { jba.primaryAccount.value == a }
        mainClock.advanceTimeBy(500)
        click(4)
        // Logging out removes the primary account a, leaving b as the only account and the primary
        // one.
        await { jba.accounts.value == listOf(b) && jba.primaryAccount.value == b }
    }

    @Test
    fun whatsNewLinkOpensTheUpdateWhoseButtonDownloadsItAndTheBackLinkReturns() {
        val gate = CountDownLatch(1)
        // Passed to bed.slow for the update download path; the loader is expected to stay on
        // screen until the gate is counted down.
        bed.slow("/update/download/tools-app", gate)
        // An indeterminate progress bar marks a running download.
        val loader = SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate)
        show {
            click(3)
            await { navigator.current.value is Screen.WhatsNewInApp }
            // buttons: back, the footer's update
            await { count(button) == 2 }
            click(1)
            // While the download is held, the footer's update button gives way to the loader,
            // leaving only the back button.
            await { count(loader) == 1 && count(button) == 1 }
            gate.countDown()
            // Counts as done once a .zip is in the updates folder and the loader is gone; list()
            // can return null, hence orEmpty.
            await { File(bed.dir, "updates").list().orEmpty().any { it.endsWith(".zip") } && count(loader) == 0 }
            click(0)
            await { navigator.current.value is Screen.Settings }
        }
        gate.countDown()
    }
}
