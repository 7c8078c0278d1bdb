/*
 * Tells the application manager to skip the default update for the entry's application type and
 * channel.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

suspend fun skipDefaultUpdateEntry(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.skipDefaultUpdateItem(entry.feedItem.applicationType, entry.channelId)
}
