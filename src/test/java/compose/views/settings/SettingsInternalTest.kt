/*
 * Renders the Settings screen with internal settings switched on, using real managers over a
 * temporary directory and a local server. It then checks the controls of the internal section.
 * showInternalSection writes settings.json before the managers are built, and wraps the OS
 * integration and the navigator to record URLs, paths and screens. It then expands the section.
 * Controls are found by position from that section's header button. Results are checked on disk
 * through a fresh SettingsManagerImpl, or on the local server's statistics endpoint.
 */
package compose.views.settings

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import components.ToolsTestBed
import compose.AppSettings
import compose.SnackbarManagerImpl
import compose.navigation.Navigator
import jewel.JewelTheme
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

@OptIn(ExperimentalTestApi::class)
class SettingsInternalTest {
    private val dir = Files.createTempDirectory("settings-internal").toFile()
    private val server = standin.start(0)
    private val base = "http://127.0.0.1:${server.address.port}"
    /**
     * URLs and paths the OS stub was asked to open, in order; the program adds to it while the
     * test polls it.
     */
    private val opened = CopyOnWriteArrayList<String>()
    /**
     * Every screen passed to navigate.
     */
    private val screens = CopyOnWriteArrayList<Screen>()
    /**
     * Connected to the snackbar manager, so a shown snackbar appears as currentSnackbarData.
     */
    private val snackbar = SnackbarHostState()
    private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    @After
    fun close() {
        server.stop(0)
        dir.deleteRecursively()
    }

    /** The Settings screen with internal.enabled, its internal section expanded; returns the index of that section's header button. */
    private fun ComposeUiTest.showInternalSection(): Int {
        // Written before the managers below are built over dir; it points statistics and account
        // requests at the local server.
        File(dir, "settings.json").writeText(
            """{"internal":{"enabled":true},"statistics":{"enabled":true},"statisticsUrl":"$base/stats","accountServiceUrl":"$base/account"}"""
        )
        val settingsManager = SettingsManagerImpl(dir)
        // Delegates everything else to the real integration, but openUrl and openPath only record
        // their argument.
        val os = object : OSIntegrationManager by OSIntegrationManagerImpl(dir) {
            override fun openUrl(url: String) { opened += url }
            override fun openPath(path: String) { opened += path }
        }
        val apps = ApplicationManagerImpl(settingsManager, os, dir)
        val stats = StatisticsManagerImpl(settingsManager, os, dir)
        val storage = StorageManagerImpl(dir)
        val real = NavigatorImpl(Screen.Settings(), storage)
        // Records each screen, then passes it on to the real navigator.
        val navigator = object : Navigator by real {
            override fun navigate(screen: Screen, generator: EventGenerator) { screens += screen; real.navigate(screen, generator) }
        }
        setContent {
            JewelTheme(false) {
                CompositionLocalProvider(
                    AppSettings provides settingsManager.getSettingsCopy(true),
                    LocalNavigator provides navigator,
                    LocalApplicationManager provides apps,
                    LocalAccountManager provides AccountManagerImpl(settingsManager, os, dir),
                    LocalOsIntegration provides os,
                    LocalSettingsManager provides settingsManager,
                    LocalStorageManager provides storage,
                    LocalDiskUsage provides ApplicationDiskUsageImpl(apps, dir),
                    LocalI18n provides getI18n(),
                    LocalSnackbarManager provides SnackbarManagerImpl(stats).apply { connect(snackbar) },
                    LocalStatisticsManager provides stats,
                    LocalApplicationWindow provides ToolsTestBed.RecordingWindow(),
                ) { Settings(UpdateInfo("1.0", "1.0", "App 1.0")) }
            }
        }
        // the internal section is the screen's last; its header the last button while it is collapsed
        val header = onAllNodes(isButton).fetchSemanticsNodes().size - 1
        // performScrollTo comes first because the header can lie below the visible area.
        onAllNodes(isButton)[header].performScrollTo().performClick()
        // then: graphics API select, event log link, "What's new" button, send statistics link, organisation login link
        await { onAllNodes(isButton).fetchSemanticsNodes().size == header + 6 }
        return header
    }

    /** ui-test 1.7.3's waitUntil never gives up (builds its timeout message, doesn't throw): fail after 10 s. */
    private fun ComposeUiTest.await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // The AssertionError thrown inside the condition escapes waitUntil and fails the test.
        waitUntil { condition().also { if (!it && System.currentTimeMillis() > end) throw AssertionError("timed out") } }
    }

    @Test
    fun togglesAndGraphicsApiAreSaved() = runComposeUiTest {
        val header = showInternalSection()
        // window mode, installed tools' builds, detected tools' builds: the section's three toggles, the screen's last
        onAllNodes(isToggleable()).apply {
            val count = fetchSemanticsNodes().size
            (count - 3 until count).forEach { get(it).performScrollTo().performClick() }
        }
        // header + 1 is the graphics API select; clicking it opens its popup.
        onAllNodes(isButton)[header + 1].performScrollTo().performClick()
        // Software is the last choice on every OS
        onAllNodes(hasClickAction() and hasAnyAncestor(isPopup())).apply { get(fetchSemanticsNodes().size - 1).performClick() }
        // A fresh manager rereads the directory, so this proves the values were written to disk,
        // not only held in memory.
        await {
            SettingsManagerImpl(dir).settings.run {
                ui.windowMode && internal.showInstalledBuild && internal.showManuallyInstalledBuild && internal.graphicsApi == GraphicsApi.Software
            }
        }
    }

    @Test
    fun linksReachTheEventLogWhatsNewStatisticsReceiverAndSignIn() = runComposeUiTest {
        val header = showInternalSection()
        val buttons = onAllNodes(isButton)
        // header + 3, the What's new button, has a visible label and takes a normal click.
        buttons[header + 3].performScrollTo().performClick()
        // the links' labels are blank (hidden strings): zero wide, no pointer can hit them; their click actions run
        listOf(2, 4, 5).forEach { buttons[header + it].performSemanticsAction(SemanticsActions.OnClick) }
        val log = File(dir, "statistics/events.log")
        await {
            // Each link acts asynchronously: the event log path is opened, a login URL with a
            // session is opened, and a snackbar shows.
            log.path in opened && opened.any { it.startsWith("$base/account/login?session=") } && snackbar.currentSnackbarData != null
        }
        // single() also fails if What's new navigated more than once or if anything else
        // navigated.
        assertTrue(screens.single() is Screen.TestWhatsNew)
        // the log's events reached the receiver before the snackbar showed
        val firstEvent = log.readLines().first().substringBefore(',').removePrefix("{")
        // Reads back what the local server received at /stats/events and expects that fragment in
        // it.
        assertTrue(URI("$base/stats/events").toURL().readText().contains(firstEvent))
    }
}
