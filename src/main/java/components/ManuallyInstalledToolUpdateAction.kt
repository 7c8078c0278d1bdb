package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ManuallyInstalledToolUpdateAction(
	private val applicationManager: ApplicationManager,
	private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit {
	override fun invoke() {
		GlobalScope.launch {
			val applicationType = entry.feedItem.applicationType
			val channelId = entry.channelId
			applicationManager.updateLocalApplication(applicationType, channelId)
		}
	}

}
