/*
 * Turns moving the selected tool one place down into a no-argument callback; the captured filter
 * flag, scope, mutex, application manager and selection states go unchanged to moveToolItemTo.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class MoveToolItemDown(
    private val installedTools: List<ToolItem>,
    private val listIsFiltered: Boolean,
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val selectedIndex: MutableState<Int>,
    private val applicationManager: ApplicationManager,
    private val selectedKey: MutableState<ApplicationIdAndChannel?>
) : () -> Unit {
    override fun invoke() {
        // Passing 1 is the only difference from MoveToolItemUp, which passes -1.
        moveToolItemTo(
            listIsFiltered,
            scope,
            selectionMutex,
            selectedIndex,
            applicationManager,
            selectedKey,
            installedTools,
            1
        )
    }
}
