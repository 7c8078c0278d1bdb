/*
 * Opens a specific item inside an installed tool by giving the application manager the tool's
 * type, channel and the item's feed entry.
 */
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
        applicationManager.activateApplication(tool.feedItem.applicationType, tool.channelId, openItem.feedItem)
    }
}
