/*
 * Handles a tab selection by launching SelectTabCoroutine in the window's coroutine scope, so the
 * caller returns without waiting for storage or a projects refresh.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Tab
import kotlinx.coroutines.launch

class TabSelectedCallback(private val window: ToolboxWindow) : (Tab) -> Unit {
    override fun invoke(tab: Tab) {
        window.launch {
            SelectTabCoroutine(window, tab).invoke()
        }
    }
}
