/*
 * Builds a callback that writes each reported IntSize into the given state.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal fun TooltipContentSizeSetter(contentSize: MutableState<IntSize>) = { intSize: IntSize ->
    contentSize.value = intSize
}
