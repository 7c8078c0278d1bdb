/*
 * Acts as a callback that takes a chosen update quality level and saves it into the tool's channel
 * settings, keeping every other setting and filter field as it was.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.ToolUpdateQualityLevel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QualityLevelHandler (
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val manager: ApplicationManager
) : (ToolUpdateQualityLevel) -> Unit {
    override fun invoke(qualityLevel: ToolUpdateQualityLevel) {
        // The save runs in GlobalScope, so invoke returns at once and the coroutine is not
        // cancelled along with any screen.
        GlobalScope.launch {
            val settings = tool
                .settings ?: ChannelSettings()

            // Only updateQuality changes; a tool with no settings starts from ChannelSettings()
            // defaults.
            val newFilter = settings.filter.copy(updateQuality = qualityLevel.appQuality)

            val newSettings = settings.copy(filter = newFilter)
            manager.saveChannelSettings(
                tool.feedItem.applicationType,
                tool.channelId,
                newSettings
            )
        }
    }
}
