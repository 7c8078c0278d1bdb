/*
 * Asks the application manager to roll back the entry's application type on the entry's channel.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun rollbackEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.rollbackApplication(entry.feedItem.applicationType, entry.channelId)
}
