/*
 * Asks the application manager to update the entry's application type on the entry's channel.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun updateEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.updateApplication(entry.feedItem.applicationType, entry.channelId)
}
