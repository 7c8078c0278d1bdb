/*
 * Storage update action that records its tab as the selected main-page tab when the storage
 * manager applies it.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab

internal class SetMainPageTabAction(val tab: Tab) : (Storage) -> Unit {
    override fun invoke(storage: Storage) {
        storage.setSelectedMainPageTab(tab)
    }
}
