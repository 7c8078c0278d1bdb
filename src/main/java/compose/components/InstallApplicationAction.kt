/*
 * Captures an application manager, an application type and a build as a suspend function of a
 * coroutine scope; each call asks the manager to install that build and leaves the scope unused.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.CoroutineScope

internal class InstallApplicationAction(
  private val applicationManager: ApplicationManager,
  private val applicationType: String,
  private val availableBuild: String
) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    this.applicationManager.installApplication(this.applicationType, this.availableBuild)
  }

  companion object {

    private val stateErrorMessage = ""
  }
}
