package components.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

object `ComposableSingletons$ViewKt` {
    /**
     * Held in an object, so every caller shares this one lambda instance unless reassigned.
     */
    internal var lambda_1: @Composable () -> Unit = {
        val ints = XmlUtilExa()
        ViewTopSpacer()
        // Without the flag array the rest of the group is skipped
        if (ints == null) {
            currentComposer.skipToGroupEnd()
        }
    }
}
