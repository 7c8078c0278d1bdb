package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun skipDefaultUpdateEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    val type = entry.feedItem.applicationType
    val channelId = entry.channelId
    manager.skipDefaultUpdateItem(type, channelId)
}
