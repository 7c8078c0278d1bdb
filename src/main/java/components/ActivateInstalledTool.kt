/*
 * Activates an installed tool via the application manager, using its feed item's application type
 * and its channel id.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun activateInstalledTool(applicationManager: ApplicationManager, tool: ApplicationManagerModelLocalEntryModel) {
    applicationManager.activateApplication(tool.feedItem.applicationType, tool.channelId, null)
}
