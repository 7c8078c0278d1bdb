/*
 * Serves as a String callback that asynchronously hands a new tools install location to the
 * application manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UpdateToolsLocation(private val applicationManager: ApplicationManager) : (String) -> Unit {
  override fun invoke(newToolsInstallLocation: String) {
    // The string is forwarded unchanged, and invoke returns at once without waiting for the
    // update.
    GlobalScope.launch {
      applicationManager.updateToolsInstallLocation(newToolsInstallLocation)
    }
  }

}
