package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.NavigatorImpl

internal fun proxyCredentialsRequest(
    window: ToolboxWindow,
    proxyUrl: String,
    navigator: NavigatorImpl,
) {
    val coroutineScope = window as CoroutineScope
    coroutineScope.launch { proxyCredentialsHandler(window, proxyUrl, navigator) }
}
