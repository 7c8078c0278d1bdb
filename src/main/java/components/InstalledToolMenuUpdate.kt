/*
 * Asks the application manager to update one installed tool, identified by its feed item's
 * application type and channel id.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

private class InstalledToolMenuUpdate(
	private val applicationManager: ApplicationManager,
	private val entry: ApplicationManagerModelLocalEntryModel
) {
	suspend fun run() {
		applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
	}

}
