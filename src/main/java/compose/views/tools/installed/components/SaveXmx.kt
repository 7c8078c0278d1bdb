/*
 * Saves a new heap size for an installed tool. Each call launches a coroutine that passes the
 * application manager a copy of the tool's settings model with only the IntelliJ xmx replaced by
 * the given text.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SaveXmx(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val intellijSettings: IntelliJModel,
) : (String) -> Unit {

    override fun invoke(xmx: String) {
        GlobalScope.launch {
            // The target is keyed by the tool's application type and channel.
            applicationManager.applySettingsModel(
                applicationId = tool.feedItem.applicationType,
                channelId = tool.channelId,
                settingsModel = tool.settingsModel.copy(intellijSettings = intellijSettings.copy(xmx = xmx)),
            )
        }
    }
}
