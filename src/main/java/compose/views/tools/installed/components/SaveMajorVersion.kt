/*
 * Writes the tool's major version into, or clears it from, the update filter of its channel
 * settings, then saves those settings.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

suspend fun saveMajorVersion(tool: ApplicationManagerModelLocalEntryModel, manager: ApplicationManager, checked: Boolean) {
    val settings = tool.settings ?: ChannelSettings()
    // When checked, the filter stores the feed item's majorVersion; when unchecked, it stores null
    // and clears any major version the filter held.
    val newFilter = settings.filter.copy(majorVersion = if (checked) tool.feedItem.majorVersion else null)

    val newSettings = settings.copy(filter = newFilter)
    manager.saveChannelSettings(
        tool.feedItem.applicationType,
        tool.channelId,
        newSettings
    )
}
