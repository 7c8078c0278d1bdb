/*
 * Suspend handler that opens the install proposal screen for each remote feed item received.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import navigation.NavigatorImpl
import navigation.Screen

internal fun proposeInstallHandler(navigator: NavigatorImpl): suspend (RemoteFeedItem) -> Unit = { item ->
    navigator.navigate(Screen.ProposeInstall(item))
}
