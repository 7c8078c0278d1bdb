package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Update action for a tool.
 *
 * Responsibilities:
 * - Notifies the host via [onUpdating].
 * - Delegates work to [ApplicationManager]:
 *   - If the tool is detected (`isDetected == true`) then perform a local application update.
 *   - Otherwise perform an update via [ApplicationManager.updateApplication].
 * - Runs as a fire-and-forget coroutine on [GlobalScope].
 */
internal class ToolUpdateFooterUpdateAction(
    private val onUpdating: () -> Unit,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val applicationManager: ApplicationManager,
) : () -> Unit {

    /**
     * Executes the update sequence.
     *
     * Behavior:
     * - Launches a new coroutine (on [GlobalScope]) that first calls [onUpdating].
     * - If `tool.isDetected == false`, updates via [ApplicationManager.updateApplication].
     * - Otherwise updates via [ApplicationManager.updateLocalApplication].
     */
    override fun invoke() {
        GlobalScope.launch {
            onUpdating()

            if (!tool.isDetected) {
                applicationManager.updateApplication(tool.feedItem.applicationType, tool.channelId)
            } else {
                applicationManager.updateLocalApplication(tool.feedItem.applicationType, tool.channelId)
            }
        }
    }
}
