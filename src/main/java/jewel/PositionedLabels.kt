/*
 * right passes value and enabled to Label with 8 dp of start padding, 1.unit.
 */
package jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object PositionedLabels {

    @Composable
    fun right(value: String, enabled: Boolean = true) = Label(value, enabled, Modifier.padding(start = 1.unit))
}
