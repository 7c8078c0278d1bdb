package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun activateInstalledTool(applicationManager: ApplicationManager, tool: ApplicationManagerModelLocalEntryModel) {
    val toolKey = tool.feedItem.applicationType
    val channelId = tool.channelId
    applicationManager.activateApplication(toolKey, channelId, null)
}
