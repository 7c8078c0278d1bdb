/*
 * Subscribes the window's settings manager to proxy-credential requests and passes each requested
 * proxy URL, with the window and navigator, to proxyCredentialsRequest.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl

internal fun proxyCredentialsEffect(
    window: ToolboxWindow,
    navigator: NavigatorImpl,
    scope: DisposableEffectScope,
): Subscription<String> = window.settingsManager.onProxyCredentialsRequired { url ->
    proxyCredentialsRequest(window, url, navigator)
}
