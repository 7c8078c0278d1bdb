/*
 * Builds the program's managers on a fresh temp directory and points every feed and service URL at
 * a local HTTP server. Content shows the Main screen with the composition locals the window would
 * provide. Order matters: the first init block sets app.data.dir and user.home and writes
 * settings.json before the initialisers below create the managers. The second init runs
 * checkForUpdates once apps exists. Tests drive the bed through install, press, slow and events.
 * close stops the server, restores user.home and deletes the directory.
 */
package components

import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.JBPrivacyPolicyImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.jewel.Cursor
import compose.navigation.Hotkey
import jewel.JewelTheme
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import navigation.Screen
import views.Main
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The program's managers on a temp data dir, the stand-in server in-process, and the Main screen as the window joins them. */
class ToolsTestBed : AutoCloseable {
    val dir: File = Files.createTempDirectory("tools-test").toFile()
    /**
     * Saved at construction so close can restore it after the init block redirects user.home to
     * dir.
     */
    private val home = System.getProperty("user.home")
    val server = standin.start(0)

    init {
        val base = "http://127.0.0.1:${server.address.port}"
        System.setProperty("app.data.dir", dir.path)
        // Paths under the home directory, such as the desktop entries that detect writes, now land
        // inside dir.
        System.setProperty("user.home", dir.path)
        // Statistics start enabled, and each URL is a path on the local server.
        File(dir, "settings.json").writeText(
            """{"statistics":{"enabled":true},"toolsFeedUrl":"$base/tools","updateFeedUrl":"$base/update",
            "newsFeedUrl":"$base/news","statisticsUrl":"$base/stats","enterpriseConfigUrl":"$base/enterprise","accountServiceUrl":"$base/account"}"""
        )
    }

    val settings = SettingsManagerImpl(dir)
    val storage = StorageManagerImpl(dir)
    /** What the program asked the desktop to open: there is no browser or file manager here. */
    val opened = CopyOnWriteArrayList<String>()
    /**
     * Delegates to the real integration except for opening URLs and paths, which are only recorded
     * in opened.
     */
    val os = object : OSIntegrationManager by OSIntegrationManagerImpl(dir) {
        override fun openUrl(url: String) { opened += url }
        override fun openPath(path: String) { opened += path }
    }
    val apps = ApplicationManagerImpl(settings, os, dir)
    val stats = StatisticsManagerImpl(settings, os, dir)
    val updates = UpdateManagerImpl(settings, dataDir = dir)
    /**
     * Content provides the window's managers through locals, so the UI shares apps, settings,
     * storage, os and stats with the bed.
     */
    val window = ToolboxWindow(
        {}, {}, ThemeManagerImpl(settings), apps, ProjectsManagerImpl(apps, settings), AccountManagerImpl(settings, os, dir),
        updates, ApplicationDiskUsageImpl(apps, dir), os, SnackbarManagerImpl(stats), settings, storage,
        FeedjetManagerImpl(settings, apps), JBPrivacyPolicyImpl(storage), ExternalResourceLoaderImpl(), stats,
        EnterpriseConfigManagerImpl(settings, apps, dir),
    )
    /**
     * The registry has no restored values and accepts every value. NavigatorFactory's result is
     * called here to make the navigator.
     */
    val navigator = NavigatorFactory(window, Screen.Main, SaveableStateRegistry(null) { true })()

    /** Holds the shortcuts the screen registers, as the program's window does. */
    val appWindow = RecordingWindow()

    /**
     * A window with no native window behind it. Cursor calls do nothing, preventWindowFocusLoss
     * runs its action at once, and shortcuts are kept in the order they are added until removed.
     */
    class RecordingWindow : ApplicationWindow {
        val shortcuts = mutableListOf<Shortcut>()
        override val window = null
        override val handle = 0L
        override fun setCursor(cursor: Cursor, token: Int) {}
        override fun revertCursor(token: Int) {}
        override fun preventWindowFocusLoss(action: () -> Unit) = action()
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) =
            Shortcut(hotkey, onPreviewEvent, action).also { shortcuts += it }
        override fun removeShortcut(shortcut: Shortcut) { shortcuts -= shortcut }
        override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
    }

    init {
        // Declared after apps, so the manager exists when the feed is first read and before any
        // test installs a tool or shows the screen.
        runBlocking { apps.checkForUpdates() }
    }

    /**
     * Runs the first shortcut bound to the hotkey. If the screen has registered none, first
     * throws.
     */
    fun press(hotkey: Hotkey) = appWindow.shortcuts.first { it.hotkey == hotkey }.action()

    /** Serves the downloads under [path] a byte each 20 ms until [gate] opens, then the rest: a download in progress. */
    fun slow(path: String, gate: CountDownLatch) = server.createContext(path) { exchange ->
        exchange.sendResponseHeaders(200, 100_000)
        exchange.responseBody.use { out ->
            var sent = 0
            while (sent < 99_999 && !gate.await(20, TimeUnit.MILLISECONDS)) { out.write(0); out.flush(); sent++ }
            out.write(ByteArray(100_000 - sent))
        }
    }

    /**
     * Empty when the statistics log has not been created yet.
     */
    fun events(): String = File(dir, "statistics/events.log").takeIf { it.isFile }?.readText() ?: ""

    /**
     * Blocks until the install finishes, so tests can set up tools before showing the screen.
     */
    fun install(applicationType: String, build: String) = runBlocking { apps.installApplication(applicationType, build) }

    @Composable
    fun Content() = JewelTheme(false) {
        CompositionLocalProvider(
            LocalApplicationWindow provides appWindow,
            LocalNavigator provides navigator,
            AppSettings provides settings.settings,
            LocalApplicationManager provides apps,
            LocalProjectsManager provides window.projectsManager,
            LocalAccountManager provides window.accountManager,
            LocalOsIntegration provides os,
            LocalSettingsManager provides settings,
            LocalStorageManager provides storage,
            LocalUpdateManager provides updates,
            LocalDiskUsage provides window.diskUsage,
            LocalFeedjetManager provides window.feedjetManager,
            LocalThemeManager provides window.themeManager,
            LocalI18n provides getI18n(),
            LocalSnackbarManager provides window.snackbarManager,
            LocalExternalResourceLoader provides window.resourceLoader,
            LocalStatisticsManager provides stats,
            LocalEnterpriseConfigManager provides window.configManager,
        ) {
            val scaffoldState = rememberScaffoldState()
            // Connects the snackbar manager to this scaffold's host, so snackbars and their
            // confirm buttons appear in the tree.
            window.snackbarManager.connect(scaffoldState.snackbarHostState)
            Scaffold(scaffoldState = scaffoldState) {
                Main(apps.state.collectAsState().value, updates.status.collectAsState().value)
            }
        }
    }

    /**
     * Restores user.home, saved at construction, and deletes dir along with everything the
     * managers wrote there.
     */
    override fun close() {
        server.stop(0)
        System.setProperty("user.home", home)
        dir.deleteRecursively()
    }
}
