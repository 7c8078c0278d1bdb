/*
 * Toggles the available-tools visibility on each call. If an enforced value is set, only that
 * value flips and nothing is persisted. Otherwise the user preference flips and a launched
 * coroutine writes it to storage.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideAvailableToolsAction(
    private val scope: CoroutineScope,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val availableToolsVisible: MutableState<Boolean>,
    private val storageManager: StorageManager
) : () -> Unit {
    override operator fun invoke() {
        // Without an enforced visibility the stored preference is toggled and persisted
        if (enforcedAvailableToolsVisibility.value == null) {
            availableToolsVisible.value = !availableToolsVisible.value
            // The coroutine starts after the flip, so the setter copies the new value into
            // storage.
            scope.launch { HideAvailableToolsCoroutine(storageManager, availableToolsVisible).invoke() }
        } else {
            enforcedAvailableToolsVisibility.value = !enforcedAvailableToolsVisibility.value!!
        }
    }
}
