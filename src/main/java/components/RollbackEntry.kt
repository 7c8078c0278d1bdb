package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun rollbackEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    val type = entry.feedItem.applicationType
    val channelId = entry.channelId
    manager.rollbackApplication(type, channelId)
}
