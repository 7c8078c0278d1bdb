/*
 * Coroutine body that moves the navigator to a configured start screen.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope
import navigation.NavigatorImpl
import navigation.Screen

/**
 * Navigates only for a non-Main start screen that is not already current.
 */
internal fun navigateToStartScreen(startScreen: Screen, navigator: NavigatorImpl): suspend CoroutineScope.() -> Unit = {
    if (startScreen != Screen.Main && navigator.current.value != startScreen) {
        navigator.navigate(startScreen)
    }
}
