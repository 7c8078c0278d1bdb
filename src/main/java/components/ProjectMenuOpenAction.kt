/*
 * Binds one project entry to an application manager so that a menu entry can later open it through
 * openProject.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

class ProjectMenuOpenAction(private val applicationManager: ApplicationManager, private val project: ApplicationManagerModelProjectEntry) {
    suspend fun open() {
        openProject(applicationManager, project)
    }
}
