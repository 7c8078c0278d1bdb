/*
 * Flips manual-tools visibility each time it is invoked. With no enforced value, it toggles the
 * user's own setting and saves it in a coroutine. Otherwise it flips only the enforced state, and
 * nothing is saved.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ManualToolsToggle(
    private val scope: CoroutineScope,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val manualToolsVisible: MutableState<Boolean>,
    private val storageManager: StorageManager
) : () -> Unit {

    override fun invoke() {
        if (enforcedManualToolsVisibility.value == null) {
            manualToolsVisible.value = !manualToolsVisible.value
            // The state is flipped before the launch, so the setter is built around the
            // already-toggled state.
            scope.launch {
                storageManager.update(ManualToolsVisibilitySetter(manualToolsVisible))
            }
            return
        }
        // The non-null assertion holds because the null case returned above.
        enforcedManualToolsVisibility.value = !enforcedManualToolsVisibility.value!!
    }

}
