/*
 * Asks the application manager to downgrade the entry's application type on the entry's channel.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun downgradeEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.downgradeApplication(entry.feedItem.applicationType, entry.channelId)
}
