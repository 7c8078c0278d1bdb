/*
 * Holds a module-wide, replaceable composable for the top spacer, defaulting to ViewTopSpacer.
 */
package components.layout

import androidx.compose.runtime.Composable

object ViewSingletons {
    /**
     * Module code can reassign this; later callers get the new lambda.
     */
    internal var topSpacer: @Composable () -> Unit = {
        ViewTopSpacer()
    }
}
