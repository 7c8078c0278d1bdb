/*
 * Builds the full set of managers that the tool screens read, all on one temp data directory, and
 * hands them to Compose through Provide. The settings.json file points every feed at an in-process
 * HTTP server. Order matters: the server starts first so its port can be written into the file
 * before any manager reads it, and the application manager checks for updates while it is built,
 * so remote tools are known before a test runs. restart replaces the settings and apps managers,
 * close stops the server, and waitFor polls a condition from plain test code.
 */
package compose.views.tools

import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import com.jetbrains.toolbox.*
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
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
import navigation.NavigatorImpl
import navigation.Screen
import java.io.File
import java.nio.file.Files

/** The managers the tool screens read, as main() builds them, on a temp data dir whose feeds are the in-process stand-ins. */
class ToolScreenFixture : AutoCloseable {
    /**
     * Started before dir is built, because the initializer below needs server.address.port.
     */
    val server = standin.start(0)
    val dir: File = Files.createTempDirectory("tools-t5").toFile().also { dir ->
        val url = "http://127.0.0.1:${server.address.port}"
        // Written before the managers below are created, so they read these addresses. News and
        // enterprise config point at a /none path on the same server.
        File(dir, "settings.json").writeText("""{"toolsFeedUrl":"$url/tools","statisticsUrl":"$url/stats","updateFeedUrl":"$url/update",
            "newsFeedUrl":"$url/none","enterpriseConfigUrl":"$url/none","accountServiceUrl":"$url/account"}""")
    }
    /**
     * Declared var so restart can replace it. Provide reads the field when it composes, so content
     * set after a restart uses the new manager.
     */
    var settings = SettingsManagerImpl(dir)
    val storage = StorageManagerImpl(dir)
    val os = OSIntegrationManagerImpl(dir)
    /**
     * checkForUpdates runs blocking, so remote entries and update state exist once construction
     * ends; remote() and install() depend on this.
     */
    var apps = ApplicationManagerImpl(settings, os, dir).also { runBlocking { it.checkForUpdates() } }
    val stats = StatisticsManagerImpl(settings, os, dir)
    val snackbars = SnackbarManagerImpl(stats)
    /**
     * The one host that Provide connects the snackbars to. Tests read currentSnackbarData from it
     * to find snackbars and perform their actions.
     */
    val snackbarHost = SnackbarHostState()
    val navigator = NavigatorImpl(Screen.Main, storage)

    /** What the screens asked the desktop to open (paths and addresses). */
    val opened = mutableListOf<String>()
    /**
     * Only these two calls are intercepted. Screens receive this object through
     * LocalOsIntegration, while the managers built here hold the real os and so are not recorded.
     */
    private val desktop = object : OSIntegrationManager by os {
        override fun openPath(path: String) { opened += path }
        override fun openUrl(url: String) { opened += url }
    }

    private val window = object : ApplicationWindow {
        override val window = null
        override val handle = 0L
        override fun setCursor(cursor: Cursor, token: Int) {}
        override fun revertCursor(token: Int) {}
        // Runs the action at once, because there is no window focus to keep.
        override fun preventWindowFocusLoss(action: () -> Unit) = action()
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action)
        override fun removeShortcut(shortcut: Shortcut) {}
        override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
    }

    /** Rebuilds the settings and tools managers from the data dir, as a new start of the program does. */
    fun restart() {
        // storage, os, stats, snackbars and the navigator keep their instances. Only settings and
        // apps are rebuilt, and apps is built on the new settings, which are read back from dir.
        settings = SettingsManagerImpl(dir)
        apps = ApplicationManagerImpl(settings, os, dir).also { runBlocking { it.checkForUpdates() } }
    }

    /** Installs [build] of [type] and waits until it stands installed. */
    fun install(type: String, build: String) {
        runBlocking { apps.installApplication(type, build) }
        // An entry with this build and a null progress counts as finished. The type is not part of
        // the check, so the build string alone identifies the entry.
        waitFor { apps.state.value.local.any { it.feedItem.build == build && it.progress == null } }
    }

    /**
     * first throws NoSuchElementException when no entry of that type exists. Each call reads the
     * current state, so the result reflects installs and restarts.
     */
    fun local(type: String) = apps.state.value.local.first { it.feedItem.applicationType == type }
    fun remote(type: String) = apps.state.value.remote.first { it.feedItem.applicationType == type }

    @Composable
    fun Provide(content: @Composable () -> Unit) {
        // This sits in the composable body, so it runs on every composition of Provide, always
        // with the same host.
        snackbars.connect(snackbarHost)
        JewelTheme(false) {
            // Managers without a field here are created anew each time this composes. AppSettings
            // receives settings.settings as it reads at that moment.
            CompositionLocalProvider(
                LocalApplicationWindow provides window, LocalNavigator provides navigator,
                AppSettings provides settings.settings, LocalApplicationManager provides apps,
                LocalOsIntegration provides desktop, LocalSettingsManager provides settings, LocalStorageManager provides storage,
                LocalI18n provides getI18n(), LocalSnackbarManager provides snackbars, LocalStatisticsManager provides stats,
                LocalExternalResourceLoader provides ExternalResourceLoaderImpl(), LocalDiskUsage provides ApplicationDiskUsageImpl(apps, dir),
                LocalProjectsManager provides ProjectsManagerImpl(apps, settings), LocalThemeManager provides ThemeManagerImpl(settings),
                LocalAccountManager provides AccountManagerImpl(settings, os, dir), LocalUpdateManager provides UpdateManagerImpl(settings, dataDir = dir),
                LocalFeedjetManager provides FeedjetManagerImpl(settings, apps), LocalEnterpriseConfigManager provides EnterpriseConfigManagerImpl(settings, apps, dir),
            ) {
                content()
                // Placed in the same tree after the content, so snackbars raised by the screen
                // appear where the tests can find them.
                SnackbarHost(snackbarHost)
            }
        }
    }

    /**
     * Stops the server with a zero delay; the temp directory is not deleted here.
     */
    override fun close() = server.stop(0)
}

/**
 * Polls every 50 ms on the calling thread until condition is true. The condition is checked again
 * after each sleep, and once the deadline has passed a false result throws IllegalStateException.
 * For example, the default 10_000 ms allows about 200 polls.
 */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(50)
    }
}
