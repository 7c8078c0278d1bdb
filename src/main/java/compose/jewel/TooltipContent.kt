/*
 * Shows the stored text with Text as content inside a BoxScope receiver.
 */
package compose.jewel

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class TooltipContent(private val text: String) {
    @Composable
    operator fun BoxScope.invoke() {
        Text(text)
    }
}
