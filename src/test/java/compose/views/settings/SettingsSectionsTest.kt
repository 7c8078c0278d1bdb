package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.*
import com.jetbrains.toolbox.i18n.getI18n
import components.ToolsTestBed
import compose.AppSettings
import jewel.JewelTheme
import kotlinx.coroutines.runBlocking
import navigation.LocalNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.Label
import java.io.File
import java.awt.event.KeyEvent as AwtKeyEvent

@OptIn(ExperimentalTestApi::class)
class SettingsSectionsTest {
    private val buttons = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
    private val radios = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)

    /** The Settings screen on [bed]'s managers, its settings refreshed on each change as the program's window does. */
    private fun ComposeUiTest.show(bed: ToolsTestBed, os: OSIntegrationManager = bed.os, field: Fields? = null) {
        val state = mutableStateOf(bed.settings.getSettingsCopy(true))
        bed.settings.settingsChanged { state.value = it.second }
        val levels = listOf(ApplicationQuality("release", "Release"), ApplicationQuality("eap", "EAP", order = 1))
        val shown = mutableStateOf(false)
        setContent {
            JewelTheme(false) {
                CompositionLocalProvider(
                    LocalApplicationWindow provides ToolsTestBed.RecordingWindow(),
                    LocalNavigator provides bed.navigator,
                    AppSettings provides state.value,
                    LocalApplicationManager provides bed.apps,
                    LocalAccountManager provides bed.window.accountManager,
                    LocalOsIntegration provides os,
                    LocalSettingsManager provides bed.settings,
                    LocalStorageManager provides bed.storage,
                    LocalUpdateManager provides bed.updates,
                    LocalDiskUsage provides bed.window.diskUsage,
                    LocalI18n provides getI18n(),
                    LocalSnackbarManager provides bed.window.snackbarManager,
                    LocalStatisticsManager provides bed.stats,
                ) { if (shown.value) Settings(UpdateInfo("1.0", "1.0", "App 1.0", filter = UpdateInfo.Filter(levels)), field) }
            }
        }
        // composed within a frame, as when the program navigates to the screen
        runOnIdle { shown.value = true }
    }

    /** The settings as saved (a file being written reads as the defaults). */
    private fun saved(bed: ToolsTestBed) = runCatching { SettingsManagerImpl(bed.dir).settings }.getOrElse { SelfSettings() }

    /** The first node after [node] in screen order that [matcher] takes. */
    private fun ComposeUiTest.after(node: SemanticsNodeInteraction, matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val id = node.fetchSemanticsNode().id
        val all = onAllNodes(matcher or SemanticsMatcher("node $id") { it.id == id })
        return all[all.fetchSemanticsNodes().indexOfFirst { it.id == id } + 1]
    }

    /** Compose 1.7.3's desktop waitUntil builds its timeout message but never throws it: this one fails in time. */
    private fun ComposeUiTest.await(millis: Long, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        waitUntil(timeoutMillis = millis) { check(System.currentTimeMillis() < deadline) { "not met in $millis ms" }; condition() }
    }

    private fun ComposeUiTest.click(node: SemanticsNodeInteraction) = node.performScrollTo().performClick()

    /** A link whose label is a hidden (empty) string has no width to click: its click action is run. */
    private fun press(link: SemanticsNodeInteraction) = link.performSemanticsAction(SemanticsActions.OnClick)

    /** Opens the Tools (0) or Proxy (1) section: their headers are the screen's last buttons while both are closed. */
    private fun ComposeUiTest.expand(section: Int) = onAllNodes(buttons).run { click(get(fetchSemanticsNodes().size - 2 + section)) }

    /** Text fields above the sections: the hotkey's, but on Wayland. */
    private val above = if (OS.isLinuxWayland) 0 else 1

    @Test
    fun updateQualityRadioSavesTheFilter() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            show(bed)
            click(onAllNodes(radios)[1])
            await(5000) { saved(bed).update.filter.quality.id == "eap" }
            onAllNodes(radios)[1].assertIsSelected()
        }
    }

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun hotkeyInputSavesThePressedCombination() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            show(bed)
            assertEquals(above, onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
            if (OS.isLinuxWayland) return@runComposeUiTest
            val input = onAllNodes(hasSetTextAction())[0]
            click(input)
            for ((id, type) in listOf(AwtKeyEvent.KEY_PRESSED to KeyEventType.KeyDown, AwtKeyEvent.KEY_RELEASED to KeyEventType.KeyUp)) {
                val awt = AwtKeyEvent(Label(), id, 0L, AwtKeyEvent.CTRL_DOWN_MASK, AwtKeyEvent.VK_A, 'a')
                input.performKeyPress(KeyEvent(Key.A, type, 'a'.code, isCtrlPressed = true, nativeEvent = awt))
            }
            // the modifier names are hidden strings: only the key's letter stands
            await(5000) { saved(bed).ui.hotkey?.endsWith("A") == true }
        }
    }

    @Test
    fun toolsSectionTogglesAndHelpLink() = ToolsTestBed().use { bed ->
        runComposeUiTest {
            show(bed)
            expand(0)
            // the channel help link is the last button before the Proxy header
            onAllNodes(buttons).run { click(get(fetchSemanticsNodes().size - 2)) }
            await(5000) { bed.opened.any { it.startsWith("https://") } }
            onAllNodes(isToggleable()).run { (3 until fetchSemanticsNodes().size).forEach { click(get(it)) } }
            await(5000) {
                saved(bed).run { tools.updateAllAutomatically && channelHistory == 2 && shellScripts.enabled }
            }
        }
    }

    @Test
    fun toolsAndShellScriptsLocationsApply() = ToolsTestBed().use { bed ->
        runBlocking { bed.settings.updateSettings { it.shellScripts.enabled = true } }
        runComposeUiTest {
            show(bed)
            expand(0)
            // a trailing separator is dropped on apply
            for ((index, folder) in listOf(0 to "tools", 1 to "shell")) {
                val input = onAllNodes(hasSetTextAction())[above + index]
                input.performTextReplacement("${bed.dir.path}/$folder/")
                click(after(input, buttons))
            }
            await(5000) {
                saved(bed).run { install_location == "${bed.dir.path}/tools" && shellScripts.location == "${bed.dir.path}/shell" }
            }
        }
    }

    @Test
    fun oldBuildsAreRemovedFromTheToolsSection() = ToolsTestBed().use { bed ->
        runBlocking { bed.settings.updateSettings { it.setChannelHistory(2) } }
        bed.install("alpha-ide", "241.100")
        runBlocking { bed.apps.updateApplication("alpha-ide", "ch-1") }
        val old = bed.dir.walk().first { it.isDirectory && it.name == "241.100" }
        runComposeUiTest {
            await(10_000) { bed.window.diskUsage.diskUsage.value.oldBuildsBytes > 0 }
            show(bed)
            expand(0)
            // the channel switch's description: its first button removes the old builds
            press(after(onAllNodes(isToggleable())[4], buttons))
            await(10_000) { !old.exists() }
        }
    }

    @Test
    fun proxySectionTypesLinkAndFields() = ToolsTestBed().use { bed ->
        var systemSettingsOpened = false
        val os = object : OSIntegrationManager by bed.os {
            override fun openSystemProxySettings() { systemSettingsOpened = true }
        }
        runComposeUiTest {
            show(bed, os)
            expand(1)
            // SYSTEM (the default) shows the link to the system's proxy settings: the screen's last button
            press(onAllNodes(buttons).onLast())
            await(5000) { systemSettingsOpened }
            val types = onAllNodes(radios)
            fun select(type: ProxyType) {
                click(types[2 + type.ordinal])
                await(5000) { saved(bed).proxy.type == type }
            }
            select(ProxyType.AUTOMATIC)
            onAllNodes(hasSetTextAction())[above].performTextReplacement("http://pac.local/proxy.pac")
            select(ProxyType.HTTP)
            // Typed a few characters at a time while each saved value follows
            listOf("proxy.local", "3128", "user", "secret").forEachIndexed { index, text ->
                onAllNodes(hasSetTextAction())[above + index].performTextClearance()
                text.chunked(2).forEach { onAllNodes(hasSetTextAction())[above + index].performTextInput(it) }
            }
            await(5000) {
                saved(bed).proxy.run {
                    configurationUrl == "http://pac.local/proxy.pac" && host == "proxy.local" && port == 3128 &&
                        auth.username == "user" && auth.password == "secret"
                }
            }
            select(ProxyType.DISABLED) // and the JVM's proxy is off again
        }
    }

    @Test
    fun fieldsOpenTheirSectionExpandedAndScrolledTo() = ToolsTestBed().use { bed ->
        for (field in Fields.values()) runComposeUiTest {
            show(bed, field = field)
            // 3 switches and 2 quality radios stand above both sections
            if (field == Fields.Proxy) assertEquals(7, onAllNodes(radios).fetchSemanticsNodes().size)
            else assertTrue(onAllNodes(isToggleable()).fetchSemanticsNodes().size > 3)
            await(5000) {
                onNode(hasScrollAction()).fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value() > 0
            }
        }
    }
}
