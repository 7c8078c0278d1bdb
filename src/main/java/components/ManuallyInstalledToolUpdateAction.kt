/*
 * Wraps updating a manually installed tool as a no-argument function; each call starts a
 * GlobalScope coroutine that runs updateLocalApplication and returns without waiting for it.
 */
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
			applicationManager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
		}
	}

}
