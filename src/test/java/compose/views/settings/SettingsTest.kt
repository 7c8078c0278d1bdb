/*
 * Renders the Settings screen headlessly with real managers built on one temp directory, clicks
 * its controls, and checks both what was saved to disk and what was asked of the OS integration. A
 * delegating OSIntegrationManager records the log-file and clipboard calls in `used` instead of
 * performing them, and NoWindow supplies a window that does nothing. user.home points at the temp
 * directory while the test runs, and the finally block turns autostart back off and restores the
 * old home.
 */
package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.AppSettings
import compose.ApplicationWindow
import compose.SnackbarManagerImpl
import compose.Shortcut
import compose.jewel.Cursor
import compose.navigation.Hotkey
import jewel.JewelTheme
import navigation.LocalNavigator
import navigation.NavigatorImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.Frame
import java.nio.file.Files

/** The screens' window (cursor, focus, shortcuts) that a headless test has none of. */
private object NoWindow : ApplicationWindow {
    /**
     * There is no AWT frame and the handle is zero, so code reading these has no real window to
     * act on.
     */
    override val window: Frame? = null
    override val handle = 0L
    /**
     * Starts empty and is mutable, so screens may register key handlers in it.
     */
    override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()
    override fun setCursor(cursor: Cursor, token: Int) {}
    override fun revertCursor(token: Int) {}
    /**
     * Runs the action at once, because there is no window focus to keep.
     */
    override fun preventWindowFocusLoss(action: () -> Unit) = action()
    /**
     * Builds a Shortcut from the arguments without registering it anywhere, so removeShortcut has
     * nothing to undo.
     */
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit) = Shortcut(hotkey, onPreviewEvent, action)
    override fun removeShortcut(shortcut: Shortcut) {}
}

@OptIn(ExperimentalTestApi::class)
class SettingsTest {
    @Test
    fun settingsScreenOpensAndItsControlsReachTheManagers() = runComposeUiTest {
        // The same directory serves every manager as its data directory and, through user.home, as
        // the home directory. The old home is kept so finally can restore it.
        val dir = Files.createTempDirectory("settings").toFile()
        val home = System.getProperty("user.home")
        System.setProperty("user.home", dir.path)
        val settingsManager = SettingsManagerImpl(dir)
        val real = OSIntegrationManagerImpl(dir)
        val used = mutableListOf<String>()
        // Everything goes to the real manager except the two calls that the log and copy buttons
        // make. Those are recorded, so the test needs no file viewer or system clipboard.
        val os = object : OSIntegrationManager by real {
            override suspend fun openLogFile() { used += "log" }
            // Records the copied text itself, so `used` holds "log" and then whatever the copy
            // button copied.
            override fun setToClipboard(text: String) { used += text }
        }
        // Every manager shares settingsManager, os and dir, so changes made through the screen
        // land in that one directory.
        val apps = ApplicationManagerImpl(settingsManager, os, dir)
        val stats = StatisticsManagerImpl(settingsManager, os, dir)
        val storage = StorageManagerImpl(dir)
        setContent {
            JewelTheme(false) {
                CompositionLocalProvider(
                    AppSettings provides settingsManager.getSettingsCopy(true),
                    LocalNavigator provides NavigatorImpl(null, storage),
                    LocalApplicationManager provides apps,
                    LocalAccountManager provides AccountManagerImpl(settingsManager, os, dir),
                    LocalOsIntegration provides os,
                    LocalSettingsManager provides settingsManager,
                    LocalStorageManager provides storage,
                    LocalDiskUsage provides ApplicationDiskUsageImpl(apps, dir),
                    LocalI18n provides getI18n(),
                    LocalSnackbarManager provides SnackbarManagerImpl(stats),
                    LocalStatisticsManager provides stats,
                    LocalApplicationWindow provides NoWindow,
                ) { Settings(UpdateInfo("1.0", "1.0", "App 1.0")) }
            }
        }
        try {
            // buttons: back, log, copy, two account links, language, theme Light, theme Dark (Linux)
            val buttons = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
            // The indices follow the button order listed above: 1 is log, 2 is copy, and 7 is the
            // Dark theme, which is checked on disk below.
            buttons[1].performClick()
            buttons[2].performClick()
            buttons[7].performClick()
            // Opens the language chooser by its current English title, then picks Japanese. The
            // saved language is checked below.
            onNodeWithText(UILanguage.en.title).performClick()
            onNodeWithText(UILanguage.ja.title).performClick()
            // Clicks the first three toggleable controls. The checks below need
            // statistics.enabled, autostart and update.installAutomatically all true afterwards,
            // so these toggles must start off.
            onAllNodes(isToggleable()).apply { (0..2).forEach { get(it).performClick() } }
            waitUntil(timeoutMillis = 5000) {
                // A new SettingsManagerImpl reads from the directory, so this passes only once the
                // changes are saved, not while they are only held in memory.
                SettingsManagerImpl(dir).settings.run { statistics.enabled && ui.theme == Theme.Dark && ui.language == UILanguage.ja }
            }
            val saved = SettingsManagerImpl(dir).settings
            assertTrue(saved.autostart && saved.update.installAutomatically)
            // openLogFile is a suspend call, so the records may arrive later; wait for both, and
            // the log call must come first because it was clicked first.
            waitUntil(timeoutMillis = 5000) { used.size == 2 }
            assertEquals("log", used[0])
        } finally {
            // Runs even after a failed assertion. runBlocking lets the suspend updateSettings run
            // from this non-suspend block.
            kotlinx.coroutines.runBlocking { settingsManager.updateSettings { it.autostart = false } }
            System.setProperty("user.home", home)
        }
    }
}
