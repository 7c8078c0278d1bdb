/*
 * A no-argument callback that asks the OS integration manager to open the tool's full path each
 * time it is invoked.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

class OpenPathAction(private val osIntegration: OSIntegrationManager, private val
  tool: ApplicationManagerModelLocalEntryModel) : () -> Unit {

  override fun invoke() {
    osIntegration.openPath(tool.fullPath)
  }
}
