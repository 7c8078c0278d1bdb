/*
 * Persists a tool's channel "deployed" flag as a Boolean callback. On each call it launches a
 * coroutine, takes the tool's current channel settings with deployed set to the flag, and saves
 * them through the application manager. The save is keyed by the tool's application type and
 * channel id.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChannelEnabledHandler(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Launched on GlobalScope, so invoke returns before the save completes and nothing from
        // the save reaches the caller.
        GlobalScope.launch {
            val applicationId = tool.feedItem.applicationType
            val channelId = tool.channelId
            // With no existing settings, a new ChannelSettings carries just the flag; otherwise
            // the current settings are copied with only deployed changed.
            val settings = tool.settings
                ?.copy(deployed = enabled)
                ?: ChannelSettings(deployed = enabled)
            applicationManager.saveChannelSettings(applicationId, channelId, settings)
        }
    }
}
