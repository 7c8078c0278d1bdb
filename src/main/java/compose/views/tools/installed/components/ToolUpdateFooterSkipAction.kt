package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Skip action for a tool's update.
 *
 * Responsibilities:
 * - Notifies the host via [onSkipping].
 * - Delegates to [ApplicationManager.skipDefaultUpdateItem] to register the skip using the tool identifiers.
 * - Executes asynchronously in a coroutine launched on [GlobalScope] for fire-and-forget semantics.
 */
internal class ToolUpdateFooterSkipAction(
    private val onSkipping: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
) : () -> Unit {

    /**
     * Executes the skip sequence.
     *
     * Behavior:
     * - Launches a coroutine that calls [onSkipping] and then [ApplicationManager.skipDefaultUpdateItem].
     */
    override fun invoke() {
        GlobalScope.launch {
            onSkipping()
            applicationManager.skipDefaultUpdateItem(
                tool.feedItem.applicationType,
                tool.channelId
            )
        }
    }
}
