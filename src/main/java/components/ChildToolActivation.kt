package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem

class ChildToolActivation(
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val openItem: ToolOpenItem
) {

    suspend fun activate() {
        val applicationType = tool.feedItem.applicationType
        val channelId = tool.channelId
        val feedItem = openItem.feedItem
        applicationManager.activateApplication(applicationType, channelId, feedItem)
    }
}
