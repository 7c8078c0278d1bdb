/*
 * Supplies a row-scoped composable that lays out two Toggles side by side, spaced two units apart.
 * The first reads and writes a remembered Boolean. The second shows the same value but is disabled
 * and has a no-op callback.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import jewel.Toggle
import jewel.unit

internal val kitchenSinkToggles: @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.unit),
        verticalAlignment = Alignment.Top,
    ) {
        val state = remember { mutableStateOf(false) }
        val stateWrite = remember(state) {
            { newValue: Boolean -> state.value = newValue }
        }
        Toggle(state.value, stateWrite)
        Toggle(state.value, {}, enabled = false)
    }
}
