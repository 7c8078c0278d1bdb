/*
 * Click handler that starts updating an installed tool on its channel in a coroutine and returns
 * before the update finishes.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InstalledToolUpdateAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch {
            applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
        }
    }
}
