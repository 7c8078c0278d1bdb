/*
 * Shows an edit-proxy-settings snackbar for the given URL and acts on its nullable Boolean result.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SnackbarInfo
import compose.views.settings.Fields
import navigation.NavigatorImpl
import navigation.Screen

internal suspend fun proxyCredentialsHandler(
    window: ToolboxWindow,
    proxyUrl: String,
    navigator: NavigatorImpl,
) {
    // true switches the proxy off in the settings, false opens the Settings screen at the proxy
    // field, and null leaves everything as it is.
    when (window.snackbarManager.showSnackbar(SnackbarInfo.editProxySettings(proxyUrl))) {
        true -> window.settingsManager.updateSettings { it.disableProxy }
        false -> navigator.navigate(Screen.Settings(Fields.Proxy))
        null -> Unit
    }
}
