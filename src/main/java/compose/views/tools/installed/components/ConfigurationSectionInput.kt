/*
 * Renders a text input that shows a tool's custom name and saves each edit through the application
 * manager. The shown value is read from the tool's settings on each composition. Each change
 * starts a save keyed by the tool's application type and channel id.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

import jewel.Input

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

class ConfigurationSectionInput(private val tool: ApplicationManagerModelLocalEntryModel,
                                private val i18n: I18n,
                                private val applicationManager: ApplicationManager) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // With no settings object or no custom name, the field falls back to blank text.
        val customName = tool.settings?.customName ?: ""

        val inputLabel = i18n.tr("")

        Input(
            value = customName,
            onValueChange = { newName: String ->
                // Saves the new custom name, creating channel settings when none exist yet; started here, so in the order typed
                GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // Copying the existing settings keeps their other values and replaces only
                    // customName.
                    applicationManager.saveChannelSettings(tool.feedItem.applicationType, tool.channelId,
                        tool.settings?.copy(customName = newName) ?: ChannelSettings(
                            customName = newName))
                }
            },
            label = inputLabel
        )
    }
}
