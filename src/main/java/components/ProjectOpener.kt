/*
 * Opens the captured project entry through the openProject helper with the given application
 * manager, as a suspending call.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

internal class ProjectOpener(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelProjectEntry
) {
    suspend operator fun invoke() {
        openProject(applicationManager, entry)
    }
}
