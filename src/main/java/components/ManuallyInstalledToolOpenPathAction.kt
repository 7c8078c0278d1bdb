/*
 * Opens the local entry's full path through the OS integration manager.
 */
package components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.CoroutineScope

class ManuallyInstalledToolOpenPathAction(
  private val osIntegration: OSIntegrationManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
) {
  /**
   * The coroutine scope argument is not read.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    osIntegration.openPath(entry.fullPath)
  }
}
