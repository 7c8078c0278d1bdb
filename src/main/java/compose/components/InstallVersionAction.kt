/*
 * Wraps an application manager and a remote feed item as a suspend function of a coroutine scope
 * that installs the item's build when invoked.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope

internal class InstallVersionAction(private val applicationManager: ApplicationManager, private val availableVersion: RemoteFeedItem) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    this.applicationManager.installApplication(this.availableVersion.applicationType, this.availableVersion.build)
  }

  companion object {

    private val stateErrorMessage = ""
  }
}
