/*
 * Launches an installed tool on its channel with no item to open, then clears the caller's opening
 * flag after a fixed pause.
 */
package components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.delay

class InstalledToolActivation(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val openingState: MutableState<Boolean>
) {

    suspend fun activate() {
        applicationManager.activateApplication(entry.feedItem.applicationType, entry.channelId, null)

        // The flag stays true until this delay ends, which keeps the inline loader on screen after
        // activation returns.
        delay(INLINE_LOADER_DURATION)
        openingState.value = false
    }
}
