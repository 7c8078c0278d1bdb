/*
 * Lets a caller that does not suspend run the suspending proxyCredentialsHandler by launching it
 * as a coroutine on the window.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.launch
import navigation.NavigatorImpl

internal fun proxyCredentialsRequest(
    window: ToolboxWindow,
    proxyUrl: String,
    navigator: NavigatorImpl,
) {
    window.launch { proxyCredentialsHandler(window, proxyUrl, navigator) }
}
