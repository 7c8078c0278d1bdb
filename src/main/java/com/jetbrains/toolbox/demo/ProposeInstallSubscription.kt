/*
 * Acts as a function from a Compose disposable-effect scope to a subscription; invoking it
 * registers an install-proposal listener with the window's feed manager and hands each proposed
 * feed item to a shared handler.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import navigation.NavigatorImpl

// Subscribes to install proposals from the feed manager for the window's lifetime.
internal class ProposeInstallSubscription(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<RemoteFeedItem> {

    override fun invoke(scope: DisposableEffectScope): Subscription<RemoteFeedItem> {
        // proposeInstallHandler is called with the navigator on each proposal, and the function it
        // returns is applied to the item.
        return toolboxWindow.feedjetManager.proposeInstallItem { item: RemoteFeedItem ->
            proposeInstallHandler(navigator)(item)
        }
    }
}
