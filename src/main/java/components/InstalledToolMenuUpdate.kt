package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

private class InstalledToolMenuUpdate(
	private val applicationManager: ApplicationManager,
	private val entry: ApplicationManagerModelLocalEntryModel
) {
	suspend fun run() {
		val applicationType = entry.feedItem.applicationType
		val channelId = entry.channelId
		applicationManager.updateApplication(applicationType, channelId)
	}

}
