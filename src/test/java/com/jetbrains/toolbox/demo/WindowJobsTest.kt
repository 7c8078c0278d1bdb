/*
 * Exercises the window's background jobs: functions that subscribe to app signals, tray menu
 * items, snackbar requests and settings changes and turn them into navigation or snackbars, on a
 * WindowFixture wired to a local server. Compose tests set f.Provide as content so snackbarHost is
 * connected, then start a job in GlobalScope or directly and wait with bounded polls.
 * Subscriptions made by a test are disposed before it ends, so signals fired later no longer reach
 * them.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.desktop.AppWindow
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ProxyType
import compose.views.settings.Fields
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.UIApiConnector
import java.awt.event.ActionEvent
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.SwingUtilities

@OptIn(ExperimentalTestApi::class)
class WindowJobsTest {
    private val server = standin.start(0)
    private val f = WindowFixture(server.address.port)

    @After
    fun stop() = server.stop(0)

    /** The snackbar's two buttons: its action and its dismissal. */
    private fun ComposeUiTest.awaitSnackbarButtons(): SemanticsNodeInteractionCollection {
        // Waits up to 5 seconds for any clickable node; with empty content the only ones are the
        // snackbar's, and exactly two are required.
        waitUntilAtLeastOneExists(hasClickAction(), 5000)
        return onAllNodes(hasClickAction()).assertCountEquals(2)
    }

    @Test
    fun snackbarAnswersTheProxyRequestWithItsTwoButtons() = runComposeUiTest {
        setContent { f.Provide {} }
        // Action: the proxy is disabled
        val answered = GlobalScope.launch { proxyCredentialsHandler(f.window, "http://proxy", f.navigator) }
        // Index 0 is taken as the action button, index 1 below as the dismissal.
        awaitSnackbarButtons()[0].performClick()
        // Both must hold: the handler returned, and the saved proxy type changed.
        waitUntil(timeoutMillis = 5000) { answered.isCompleted && f.settings.settings.proxy.type == ProxyType.DISABLED }
        // A second copy while one shows is not shown; dismissed: the proxy settings open
        f.navigator.navigate(Screen.ModalAction("m"))
        val dismissed = GlobalScope.launch { proxyCredentialsHandler(f.window, "http://proxy", f.navigator) }
        val buttons = awaitSnackbarButtons()
        // Asked while the same snackbar still shows, showSnackbar returns null.
        assertNull(runBlocking { f.window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings("http://proxy")) })
        buttons[1].performClick()
        waitUntil(timeoutMillis = 5000) { dismissed.isCompleted }
        // The cast fails unless the current screen is Settings, scrolled to the proxy field.
        assertEquals(Fields.Proxy, (f.navigator.current.value as Screen.Settings).scrollToField)
        // One whose caller gives up while it shows keeps no copy away
        val given = GlobalScope.launch { f.window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings("http://proxy")) }
        waitUntil(timeoutMillis = 5000) { f.snackbarHost.currentSnackbarData != null }
        // Cancels the caller while its snackbar is on screen; the next identical request must
        // still be shown and answered.
        runBlocking { given.cancelAndJoin() }
        val again = GlobalScope.async { f.window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings("http://proxy")) }
        // Stops waiting when a snackbar is up or the request already finished; the !! below fails
        // in the second case.
        waitUntil(timeoutMillis = 5000) { f.snackbarHost.currentSnackbarData != null || again.isCompleted }
        f.snackbarHost.currentSnackbarData!!.performAction()
        // Performing the action makes the pending showSnackbar return true.
        assertEquals(true, runBlocking { again.await() })
    }

    @Test
    fun trayMenuShowsTheWindowAndItsItemsFireTheirSignals() {
        // The window's five jobs are subscribed first, then one recorder per signal, so both the
        // navigation and the firing order are observed.
        val subscriptions = listOf(subscribeToMainScreenSignal(f.window, f.navigator), subscribeToSettingsSignal(f.window, f.navigator),
            subscribeToAboutSignal(f.window, f.navigator), subscribeToNotificationsSignal(f.window, f.navigator),
            subscribeToUpdatesSignal(f.window, f.navigator))
        val fired = CopyOnWriteArrayList<Int>()
        val signals = listOf(AppSignals.mainScreen, AppSignals.settings, AppSignals.about, AppSignals.notifications, AppSignals.updates)
        // Each recorder appends its signal's index, so fired reads back the order in which the
        // menu items fired signals.
        val recorders = signals.mapIndexed { index, signal -> signal.slot.subscribe { fired += index } }
        var shown = 0
        var quit = 0
        // The first callback counts window shows, the second argument always answers true, and the
        // trailing one counts quits.
        val menu = trayMenu({ shown++ }, { true }) { quit++ }
        val screens = (0 until menu.itemCount).map { index ->
            SwingUtilities.invokeAndWait { menu.getItem(index).actionListeners.forEach { it.actionPerformed(ActionEvent(menu, 0, "")) } }
            SwingUtilities.invokeAndWait {}
            f.navigator.current.value
        }
        (subscriptions + recorders).forEach { it.dispose() }
        assertEquals(listOf(0, 1, 2, 3, 4), fired)
        // Five shows and one quit across all the menu's items.
        assertEquals(5 to 1, shown to quit)
        // From Main only Updates moves: the ids of Main, Settings and About are hidden strings, refused as the same screen
        assertTrue(screens[4] is Screen.WhatsNewInApp)
    }

    @Test
    fun failedDownloadWaitsWhileTheWindowIsHiddenWithoutTrayAndShowsAtTheNextShow() = runComposeUiTest {
        setContent { f.Provide {} }
        // Loads the tools feed while the server still runs, then stops it so the install below
        // fails to connect.
        runBlocking { f.apps.checkForUpdates() }
        server.stop(0)
        val connector = UIApiConnector()
        // Until connector.isWindowShown is set, the error must not reach the snackbar; the check
        // after 500 ms below asserts that.
        val subscriptions = listOf(connector.subscribeToErrors(), subscribeToErrorsSignal(f.window, f.navigator))
        var window: AppWindow? = null
        try {
            runBlocking { f.apps.installApplication("alpha-ide", "241.200") }
            Thread.sleep(500)
            assertNull(f.snackbarHost.currentSnackbarData)
            // A real AppWindow is created and shown on the Swing thread; finally closes it
            // whatever the outcome.
            SwingUtilities.invokeAndWait { window = AppWindow("", IntSize(100, 100), IntOffset.Zero, false, null, true, false).apply { show {} } }
            connector.isWindowShown = true
            val end = System.currentTimeMillis() + 5000
            // A 5 second deadline inside the 6 second waitUntil lets the wait end without
            // throwing, so the assert below reports a missing snackbar.
            waitUntil(timeoutMillis = 6000) { f.snackbarHost.currentSnackbarData != null || System.currentTimeMillis() > end }
            // The message must carry the name of the connection failure's exception.
            assertTrue(f.snackbarHost.currentSnackbarData!!.message.contains("ConnectException"))
        } finally {
            subscriptions.forEach { it.dispose() }
            SwingUtilities.invokeAndWait { window?.close() }
        }
    }

    @Test
    fun toolUpdatedOnItsOwnWhileTheWindowIsHiddenGoesToTheTrayNotification() = runBlocking {
        f.apps.checkForUpdates()
        // Build 241.100 is installed first, so the later check has a newer build to install on its
        // own.
        f.apps.installApplication("alpha-ide", "241.100")
        val connector = UIApiConnector()
        val notified = CopyOnWriteArrayList<String>()
        val subscriptions = listOf(connector.subscribeToErrors(), connector.onShowNotification.subscribe { notified += it })
        // With a tray reported and updateAllAutomatically on, the next check's automatic update is
        // expected as one tray notification naming the tool and its new version.
        connector.hasTray = true
        f.settings.updateSettings { it.tools.updateAllAutomatically = true }
        f.apps.checkForUpdates()
        // Up to 100 polls of 50 ms for the notification.
        repeat(100) { if (notified.isEmpty()) delay(50) }
        subscriptions.forEach { it.dispose() }
        assertEquals(listOf("Alpha IDE 2024.1.1"), notified)
    }

    @Test
    fun refreshAndStartScreen() = runBlocking {
        val reasons = CopyOnWriteArrayList<ModelUpdateReason>()
        // Delegates everything to the fixture's manager except the refresh request, which is only
        // recorded.
        val apps = object : ApplicationManager by f.apps {
            override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) { reasons += reason }
        }
        // refreshApplicationsAction returns a function of a coroutine scope; invoking it with
        // runBlocking's scope runs the action here.
        refreshApplicationsAction(apps)(this)
        assertEquals(listOf(ModelUpdateReason.USER_REQUEST), reasons)
        val start = Screen.ModalAction("start")
        // Same shape: the returned function is run at once, and the navigator must end on the
        // given screen.
        navigateToStartScreen(start, f.navigator)(this)
        assertEquals(start, f.navigator.current.value)
    }

    @Test
    fun modalActionShowsWhileShellScriptsAreRemoved() = runBlocking {
        val seen = CopyOnWriteArrayList<Screen>()
        // A separate navigator whose context callback records every destination screen in order.
        val navigator = NavigatorImpl(Screen.Main, f.storage, navigationContextCallback = { seen += it.to })
        // Both subscriptions run with a fresh DisposableEffectScope outside any composition.
        ModalActionProgressSubscription(f.window, navigator)(DisposableEffectScope())
        ModalActionFinishedSubscription(f.window, navigator)(DisposableEffectScope())
        // Enabling shell scripts at the data dir, then disabling them in a launched coroutine,
        // should show the modal screen for that path and then return to Main.
        f.settings.updateSettings { it.shellScripts.enabled = true; it.shellScripts.location = f.dir.path }
        launch { f.settings.updateSettings { it.shellScripts.enabled = false } }
        repeat(100) { if (seen.size < 2) kotlinx.coroutines.delay(50) }
        // The first recorded destination must be the modal action screen for the data dir path,
        // compared by id; the second is Main.
        assertEquals(Screen.ModalAction(f.dir.path).id, seen[0].id)
        assertEquals(Screen.Main, seen[1])
    }
}
