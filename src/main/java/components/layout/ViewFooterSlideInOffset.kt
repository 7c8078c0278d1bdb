/*
 * Computes a slide-in offset that puts the footer one full height below its place, with no
 * horizontal shift.
 */
package components.layout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

internal class ViewFooterSlideInOffset: (IntSize) -> IntOffset {
    override fun invoke(modifierSize: IntSize): IntOffset {
        return IntOffset(0, modifierSize.height)
    }
}
