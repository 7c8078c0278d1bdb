/*
 * Moves the selection one step down by passing a step of 1 to moveSelectionTo, together with the
 * tool list, the selection mutex and both pieces of selection state.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class MoveDown(
    private val installedTools: List<ToolItem>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>,
) : () -> Unit {

    override fun invoke() {
        moveSelectionTo(scope, selectionMutex, selectedIndex, selectedKey, installedTools, 1)
    }

}
