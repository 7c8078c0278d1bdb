/*
 * Ends a signal subscription when its owning Compose disposable effect is disposed.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

import com.jetbrains.toolbox.Subscription

class SignalSubscriptionDisposer(private val subscription: Subscription<*>) : DisposableEffectResult {

    override fun dispose() {
        subscription.dispose()
    }
}
