package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.StateFlow

/**
 * Lists the projects opened in the installed tools.
 */
interface ProjectsManager {
    val state: StateFlow<List<ApplicationManagerModelProjectEntry>>

    /**
     * Rebuilds the project list and replaces state as a whole.
     */
    suspend fun refresh()
}
