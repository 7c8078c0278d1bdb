/*
 * Opens the given project through the application manager by handing it straight to openProject,
 * and suspends until that returns.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

suspend fun projectsListOpenProjectAction(applicationManager: ApplicationManager, projectModel: ApplicationManagerModelProjectEntry) {
    openProject(applicationManager, projectModel)
}
