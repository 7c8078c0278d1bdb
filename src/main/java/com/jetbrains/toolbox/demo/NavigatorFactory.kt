/*
 * Creates a new NavigatorImpl each time it is invoked. The navigator starts at startScreen, uses
 * the window's storage manager and is wired to tab-selection and navigation-context callbacks that
 * both act on the same window.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry
import navigation.NavigatorImpl
import navigation.Screen

internal class NavigatorFactory(
    private val window: ToolboxWindow,
    private val startScreen: Screen,
    private val saveableStateRegistry: SaveableStateRegistry
) : () -> NavigatorImpl {

    override fun invoke(): NavigatorImpl {
        return NavigatorImpl(
            startScreen = startScreen,
            storageManager = window.storageManager,
            saveStateCallback = {
                window.savedState.putAll(saveableStateRegistry.performSave())
            },
            tabSelectedCallback = TabSelectedCallback(window),
            navigationContextCallback = NavigationContextCallback(window)
        )
    }
}
