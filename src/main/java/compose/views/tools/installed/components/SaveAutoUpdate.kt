/*
 * Saves the tool's automatic-update flag into its channel settings through the application
 * manager.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

suspend fun saveAutoUpdate(manager: ApplicationManager, tool: ApplicationManagerModelLocalEntryModel, enabled: Boolean) {
    // Existing settings keep all their other fields; with none, a default ChannelSettings gets
    // only this flag set.
    val settings = tool
        .settings
        ?.copy(isAutomaticallyUpdateApp = enabled)
        ?: ChannelSettings(isAutomaticallyUpdateApp = enabled)

    manager.saveChannelSettings(
        tool.feedItem.applicationType,
        tool.channelId,
        settings
    )
}
