/*
 * Persists the chosen main-page tab through the storage manager. For the Projects tab only, it
 * then refreshes projects, and that refresh starts only after the storage update call has
 * returned.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Tab

class SelectTabCoroutine(
    private val window: ToolboxWindow,
    private val tab: Tab
) {
    suspend operator fun invoke() {
        window.storageManager.update(SetMainPageTabAction(tab))
        if (tab == Tab.Projects) {
            window.projectsManager.refresh()
        }
    }
}
