package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Theme
import compose.jewel.ToggleButtonGroup
import compose.jewel.ToggleButtonItem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/**
 * Theme selection content of the Appearance and Behavior settings section.
 *
 * @property i18n Internationalization instance for translations
 * @property settings Current application settings
 * @property settingsManager Manager for updating application settings
 */
internal class AppearanceBehaviorSectionContent(
    private val i18n: I18n,
    private val settings: SelfSettings,
    private val settingsManager: SettingsManager,
) {
    private companion object {
        // Linux labels are shown as is, the others go through i18n
        private val labels = listOf(
            "\u0015\u001B\u0000\u0017\u001B\u0000v\u0002\u000D\r\u000F\u001B.\u001C\u0019",
            "\u0015\u001B\u0000\u0017\u001B\u0000v\u0002\u000D\r\u000F\u001B.\u0013\r\u0010\u0017",
            "",
            "",
            "",
        )
    }

    @Composable
    operator fun invoke() {
        val themeOptions = when (OS.isLinux()) {
            true -> listOf(
                ToggleButtonItem(Theme.Light, labels[0]),
                ToggleButtonItem(Theme.Dark, labels[1]),
            )
            false -> listOf(
                ToggleButtonItem(Theme.Light, i18n.tr(labels[2])),
                ToggleButtonItem(Theme.Auto, i18n.tr(labels[3])),
                ToggleButtonItem(Theme.Dark, i18n.tr(labels[4])),
            )
        }

        ToggleButtonGroup(
            settings.ui.theme,
            themeOptions,
        ) { theme ->
            GlobalScope.launch {
                ThemeUpdater(settingsManager, theme).update()
            }
        }
    }
}
