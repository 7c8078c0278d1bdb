/*
 * Starts the desktop app: main sets up logging, builds settings and the other managers around one
 * per-user data folder, hands them to a ToolboxWindow, then arranges how that window is shown,
 * from a tray icon if the system has one or else at once, plus a global hotkey from settings. The
 * composition locals above main each throw when read with no provided value, through error(...) or
 * a Local*Default object.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.JBPrivacyPolicyImpl
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.platform.GlobalHotkey
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.SnackbarManagerImpl
import com.jetbrains.toolbox.Point
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.io.File
import javax.imageio.ImageIO
import unnamed.TrayIconRemoveAction
import unnamed.TrayIconShowNotification
import unnamed.UIApiConnector
import com.jetbrains.toolbox.platform.isSystemThemeDark

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.ApplicationWindow

import navigation.Screen
import kotlin.system.exitProcess

import org.tinylog.configuration.Configuration
import org.xnap.commons.i18n.I18n

/**
 * compositionLocalOf calls defaultFactory only when a composable reads the local with no
 * CompositionLocalProvider value above it; the Local*Default objects throw IllegalStateException
 * there, just as error(...) does in the lambdas below.
 */
val LocalApplicationWindow = compositionLocalOf<ApplicationWindow>(defaultFactory = LocalApplicationWindowDefault)
val LocalApplicationManager = compositionLocalOf<ApplicationManager>(defaultFactory = LocalApplicationManagerDefault)
val LocalProjectsManager = compositionLocalOf<ProjectsManager> { error("No ProjectsManager provided") }
val LocalAccountManager = compositionLocalOf<AccountManager>(defaultFactory = LocalAccountManagerDefault)
val LocalOsIntegration = compositionLocalOf<OSIntegrationManager> { error("No OSIntegrationManager provided") }
val LocalSettingsManager = compositionLocalOf<SettingsManager> { error("No SettingsManager provided") }
val LocalStorageManager = compositionLocalOf<StorageManager> { error("No StorageManager provided") }
val LocalUpdateManager = compositionLocalOf<UpdateManager> { error("No UpdateManager provided") }
val LocalDiskUsage = compositionLocalOf<ApplicationDiskUsage>(defaultFactory = LocalDiskUsageDefault)
val LocalFeedjetManager = compositionLocalOf<FeedjetManager> { error("No FeedjetManager provided") }
val LocalThemeManager = compositionLocalOf<ThemeManager> { error("No ThemeManager provided") }
val LocalI18n = compositionLocalOf<I18n> { error("No I18n provided") }
val LocalSnackbarManager = compositionLocalOf<SnackbarManager> { error("No SnackbarManager provided") }
val LocalExternalResourceLoader = compositionLocalOf<ExternalResourceLoader>(defaultFactory = LocalExternalResourceLoaderDefault)
val LocalStatisticsManager = compositionLocalOf<StatisticsManager> { error("No StatisticsManager provided") }
val LocalEnterpriseConfigManager =
    compositionLocalOf<EnterpriseConfigManager>(defaultFactory = LocalEnterpriseConfigManagerDefault)

/**
 * Four slots created as nulls under a non-null element type, so each slot must be assigned before
 * it is read.
 */
var screens: Array<Screen> = arrayOfNulls<Screen>(4) as Array<Screen>

fun main() {
    val dataDir = File(StandardPaths.getAppLocalDataLocation())
    // The program's log, in the folder that Settings' log link opens
    Configuration.set("writer1", "console")
    // tinylog's configuration can only be changed before logging starts, so these writers, the
    // console and a file under dataDir, are set before anything else runs.
    Configuration.set("writer2", "file")
    Configuration.set("writer2.file", File(dataDir, "logs/tools-app.log").path)
    val uiApiConnector = UIApiConnector()
    // The connector's isWindowShown, hasTray and onShowNotification are later driven by the window
    // callbacks and the tray branch below.
    uiApiConnector.subscribeToErrors()
    // Created before the graphics property is set and before every manager that takes it; the
    // property gets the setting's enum name upper-cased, and is left unset when the setting is
    // Default or a skiko.renderApi value was already given.
    val settingsManager = SettingsManagerImpl(dataDir)
    // The graphics API of Settings, unless the command line names one
    settingsManager.settings.internal.graphicsApi.takeIf { it != GraphicsApi.Default && System.getProperty("skiko.renderApi") == null }
        ?.let { System.setProperty("skiko.renderApi", it.name.uppercase()) }
    val storageManager = StorageManagerImpl(dataDir)
    val osIntegration = OSIntegrationManagerImpl(dataDir)
    // Built after settings and OS integration, which it takes; projects, disk usage, Feedjet and
    // enterprise config are then built on it.
    val applicationManager = ApplicationManagerImpl(settingsManager, osIntegration, dataDir)
    val statisticsManager = StatisticsManagerImpl(settingsManager, osIntegration, dataDir)
    // The "automatic" theme follows the system's, read at start and each time the window is shown
    val themeManager = ThemeManagerImpl(settingsManager).apply { nativeThemeCallback.invoke(isSystemThemeDark()) }
    // Managers used only by the window are built inline; applicationManager, settingsManager,
    // osIntegration, storageManager, statisticsManager and themeManager are shared with other
    // constructors or with these callbacks.
    val toolboxWindow = ToolboxWindow(
        onWindowShown = { uiApiConnector.isWindowShown = true; themeManager.nativeThemeCallback.invoke(isSystemThemeDark()) },
        // Without a tray or a global hotkey nothing could show a hidden window again: hiding it quits
        onWindowHidden = { uiApiConnector.isWindowShown = false; if (!SystemTray.isSupported() && !GlobalHotkey.isRegistered) exitProcess(0) },
        themeManager = themeManager,
        applicationManager = applicationManager,
        projectsManager = ProjectsManagerImpl(applicationManager, settingsManager),
        accountManager = AccountManagerImpl(settingsManager, osIntegration, dataDir),
        updateManager = UpdateManagerImpl(settingsManager, dataDir = dataDir),
        diskUsage = ApplicationDiskUsageImpl(applicationManager, dataDir),
        osIntegrationManager = osIntegration,
        snackbarManager = SnackbarManagerImpl(statisticsManager),
        settingsManager = settingsManager,
        storageManager = storageManager,
        feedjetManager = FeedjetManagerImpl(settingsManager, applicationManager),
        jbPrivacyPolicy = JBPrivacyPolicyImpl(storageManager),
        resourceLoader = ExternalResourceLoaderImpl(),
        statisticsManager = statisticsManager,
        configManager = EnterpriseConfigManagerImpl(settingsManager, applicationManager, dataDir)
    )
    // One lambda used by the tray menu, the no-tray start and both hotkey registrations, so all of
    // them open Screen.Main.
    val showMain = { toolboxWindow.show(Screen.Main) }
    // With a system tray the window opens from the tray icon, else at start
    if (SystemTray.isSupported()) {
        // tray.png comes from the context class loader; a missing resource makes getResource
        // return null, which ImageIO.read rejects with an exception.
        val trayIcon = TrayIcon(ImageIO.read(Thread.currentThread().contextClassLoader.getResource("tray.png")))
        trayIcon.addMouseListener(object : MouseAdapter() {
            // the other buttons open the icon's menu
            override fun mouseClicked(e: MouseEvent) {
                // A left click calls the Point overload of show with the click's screen
                // coordinates, not showMain.
                if (e.button == MouseEvent.BUTTON1) toolboxWindow.show(Point(e.xOnScreen, e.yOnScreen))
            }
        })
        // isAccepted is passed as a reference, so its current value is read whenever trayMenu
        // invokes it; the trailing lambda removes the icon from the tray before
        // exitApplicationAction.
        trayIcon.popupMenu = trayMenu(showMain, toolboxWindow.jbPrivacyPolicy::isAccepted) { TrayIconRemoveAction(trayIcon)(); exitApplicationAction() }
        // Notifications from the connector go through TrayIconShowNotification on this icon, so
        // they are subscribed only when a tray exists.
        uiApiConnector.onShowNotification.subscribe { TrayIconShowNotification(trayIcon)(it) }
        SystemTray.getSystemTray().add(trayIcon)
        uiApiConnector.hasTray = true
    } else {
        // Without a tray the window opens at once, and onWindowHidden quits on hide unless a
        // global hotkey is registered.
        showMain()
    }
    // The global hotkey of Settings shows the window; registered anew when it changes
    GlobalHotkey.register(settingsManager.settings.ui.hotkey, showMain)
    // The listener gets an old/new pair and re-registers only when the hotkey differs, so other
    // settings changes leave the binding as it is.
    settingsManager.settingsChanged { (old, new) ->
        if (old.ui.hotkey != new.ui.hotkey) GlobalHotkey.register(new.ui.hotkey, showMain)
    }
}
