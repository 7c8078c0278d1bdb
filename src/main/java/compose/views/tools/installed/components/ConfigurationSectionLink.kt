/*
 * Renders a link that records a mouse-driven open event and then navigates to the shell scripts
 * field of the settings screen. Its label is one of two localized strings, chosen by whether shell
 * scripts are enabled.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton
import compose.views.settings.Fields

import navigation.Screen
import navigation.LocalNavigator

import org.xnap.commons.i18n.I18n

class ConfigurationSectionLink(private val shellScriptEnabled: Boolean,
                               private val i18n: I18n,
                               private val statisticsManager: StatisticsManager) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Read during composition, so the click handler uses the navigator provided at this point
        // in the tree.
        val navigator = LocalNavigator.current
        val shellScriptsLabel = if (shellScriptEnabled) {
            i18n.tr(linkStrings[1])
        } else {
            i18n.tr(linkStrings[0])
        }
        LinkButton(
            text = shellScriptsLabel,
            onClick = {
                statisticsManager.event(Counters.UI.SelfSettings,
                    EventAction.Open + EventGenerator.Mouse)
                navigator.navigate(
                    Screen.Settings(Fields.ShellScripts)
                )
            })
    }

    private companion object {
        /**
         * Index 1 is used when shell scripts are enabled and index 0 otherwise.
         */
        private val linkStrings = arrayOf(
            ""
            , ""
        )
    }
}
