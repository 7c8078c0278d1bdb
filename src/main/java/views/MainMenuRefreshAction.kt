/*
 * Schedules a refresh of the applications list through the application manager, giving
 * USER_REQUEST as the reason for the model update.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

import kotlinx.coroutines.CoroutineScope

internal class MainMenuRefreshAction(private val applicationManager: ApplicationManager) {
	suspend operator fun invoke(scope: CoroutineScope) {
		this.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
	}
}
