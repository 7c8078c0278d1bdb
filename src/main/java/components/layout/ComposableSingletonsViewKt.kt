package components.layout

import androidx.compose.runtime.Composable

object ComposableSingletonsViewKt {
    /**
     * Held in an object, so every caller shares this one lambda instance unless reassigned.
     */
    internal var lambda_1: @Composable () -> Unit = {
        ViewTopSpacer()
    }
}
