/*
 * Builds the full set of window managers on a fresh temp data dir whose settings.json points every
 * service URL at a local server port, for Compose UI tests. The managers share one
 * SettingsManagerImpl, StorageManagerImpl and OSIntegrationManagerImpl, and ToolboxWindow receives
 * them in its constructor's order. Provide installs them as CompositionLocals with a window object
 * that needs no display, and hosts the snackbar under the test content, so snackbars requested
 * through window.snackbarManager appear on snackbarHost.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.jetbrains.toolbox.*
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.SnackbarManagerImpl
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import java.io.File
import java.nio.file.Files

/** The window's managers, as main() builds them, on a temp data dir whose settings point at [port]. */
class WindowFixture(port: Int, settingsJson: String = "") {
    /**
     * settingsJson is spliced in right after the last URL entry, before the closing brace, so it
     * must be empty or begin with a comma, e.g. ,"update":{}.
     */
    val dir: File = Files.createTempDirectory("window").toFile().also { dir ->
        val url = "http://127.0.0.1:$port"
        File(dir, "settings.json").writeText("""{"accountServiceUrl":"$url/account","updateFeedUrl":"$url/update",
            "newsFeedUrl":"$url/news","statisticsUrl":"$url/stats","enterpriseConfigUrl":"$url/enterprise",
            "toolsFeedUrl":"$url/tools"$settingsJson}""")
    }
    /**
     * Properties initialise in declaration order, so this reads settings.json after dir's
     * initializer wrote it and every manager below starts with the local URLs.
     */
    val settings = SettingsManagerImpl(dir)
    val storage = StorageManagerImpl(dir)
    val os = OSIntegrationManagerImpl(dir)
    val apps = ApplicationManagerImpl(settings, os, dir)
    val stats = StatisticsManagerImpl(settings, os, dir)
    /**
     * The same settings, apps, os, storage and stats instances are passed here and exposed above,
     * so changes made through the fixture reach the window's managers.
     */
    val window = ToolboxWindow(
        {}, {}, ThemeManagerImpl(settings), apps, ProjectsManagerImpl(apps, settings),
        AccountManagerImpl(settings, os, dir), UpdateManagerImpl(settings, dataDir = dir), ApplicationDiskUsageImpl(apps, dir),
        os, SnackbarManagerImpl(stats), settings, storage, FeedjetManagerImpl(settings, apps), JBPrivacyPolicyImpl(storage),
        ExternalResourceLoaderImpl(), stats, EnterpriseConfigManagerImpl(settings, apps, dir)
    )
    /**
     * Starts on Screen.Main and shares the window's storage.
     */
    val navigator = NavigatorImpl(Screen.Main, storage)
    val snackbarHost = SnackbarHostState()

    /** No display here: the window's cursor and shortcuts do nothing. */
    private val noWindow = object : compose.ApplicationWindow {
        override val window: java.awt.Frame? = null
        override val handle = 0L
        override fun setCursor(cursor: compose.jewel.Cursor, token: Int) {}
        override fun revertCursor(token: Int) {}
        // Runs the action at once; there is no window whose focus could be kept.
        override fun preventWindowFocusLoss(action: () -> Unit) = action()
        // Returns a Shortcut without registering it anywhere, so callers can still hold it and
        // later pass it to removeShortcut.
        override fun addShortcut(hotkey: compose.navigation.Hotkey, onPreviewEvent: Boolean, action: () -> Unit) =
            compose.Shortcut(hotkey, onPreviewEvent, action)
        override fun removeShortcut(shortcut: compose.Shortcut) {}
        // An empty mutable map, so code that installs default key handlers can still write to it.
        override val defaultKeyAction = mutableMapOf<androidx.compose.ui.input.key.KeyEventType, (androidx.compose.ui.input.key.KeyEvent) -> Boolean>()
    }

    /** The CompositionLocals of ProvidersContent (all but the window, which needs a display). */
    @Composable
    fun Provide(content: @Composable () -> Unit) {
        // Runs on every composition of Provide; it links the window's snackbar manager to this
        // fixture's host so tests can read snackbarHost.currentSnackbarData.
        window.snackbarManager.connect(snackbarHost)
        CompositionLocalProvider(
            LocalApplicationWindow provides noWindow, LocalNavigator provides navigator, AppSettings provides settings.settings,
            LocalApplicationManager provides window.applicationManager, LocalProjectsManager provides window.projectsManager,
            LocalAccountManager provides window.accountManager, LocalOsIntegration provides os,
            LocalSettingsManager provides settings, LocalStorageManager provides storage,
            LocalUpdateManager provides window.updateManager, LocalDiskUsage provides window.diskUsage,
            LocalFeedjetManager provides window.feedjetManager, LocalThemeManager provides window.themeManager,
            LocalI18n provides getI18n(), LocalSnackbarManager provides window.snackbarManager,
            LocalExternalResourceLoader provides window.resourceLoader, LocalStatisticsManager provides stats,
            LocalEnterpriseConfigManager provides window.configManager
        ) {
            content()
            // Hosts the snackbars shown through the snackbarHost linked above.
            dismissableSnackbarHost(snackbarHost)
        }
    }
}
