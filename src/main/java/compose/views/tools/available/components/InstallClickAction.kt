/*
 * Acts as a click handler that starts installing one feed item's application build in the
 * background, then immediately fires the given install callback.
 */
package compose.views.tools.available.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class InstallClickAction(
	private val onInstallEvent: () -> Unit,
	private val applicationManager: ApplicationManager,
	private val version: ApplicationManagerModelRemoteFeedItem,
) : () -> Unit {
	override fun invoke() {
		@OptIn(DelicateCoroutinesApi::class)
		GlobalScope.launch {
			applicationManager.installApplication(
				version.applicationType,
				version.build
			)
		}
		// This runs right after launching, before the install has finished or failed.
		onInstallEvent()
	}
}
