package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * Pages the selection up through moveSelectionTo, using a negative step that is reduced near the
 * top of the list.
 */
internal class MovePageUp(
    private val installedTools: List<ToolItem>,
    private val pageSize: Int,
    private val selectedIndex: MutableState<Int>,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>,
) : () -> Unit {

    override fun invoke() {
        // Moves up by a page, but never past the first item.
        moveSelectionTo(
            scope,
            selectionMutex,
            selectedIndex,
            selectedKey,
            installedTools,
            (-(selectedIndex.value.takeIf { selectedIndex.value < pageSize }
                ?: pageSize))
        )
    }

}
