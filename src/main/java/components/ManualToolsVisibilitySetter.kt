/*
 * Storage callback that writes the manual-tools visibility, read at invocation time, into
 * displayManuallyInstalledTools.
 */
package components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.Storage

class ManualToolsVisibilitySetter(private val manualToolsVisible: MutableState<Boolean>) : (Storage) -> Unit {
  override fun invoke(storage: Storage) {
    storage.displayManuallyInstalledTools = manualToolsVisible.value
  }
}
