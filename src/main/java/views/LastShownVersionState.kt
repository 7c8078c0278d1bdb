/*
 * Each call makes a new Compose state holding the last shown "what's new" version, read from
 * storage once at creation.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.manager.StorageManager

class LastShownVersionState(private val storageManager: StorageManager) : () -> MutableState<String> {
  override operator fun invoke(): MutableState<String> =
    mutableStateOf(storageManager.storage.getLastShownWhatsNewVersion())
}
