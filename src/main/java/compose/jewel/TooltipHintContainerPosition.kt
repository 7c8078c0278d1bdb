/*
 * Builds a function from Density to the tooltip's container offset: the anchor position, shifted
 * horizontally by the hover x, clamped on each axis.
 */
package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.max

/**
 * Each axis is kept within 24 up to container size minus content size minus 24, never below 24.
 * For example, width 300 and content 100 give 24..176, so x 250 becomes 176. The anchor state must
 * be non-null when the function runs.
 */
internal fun TooltipHintContainerPosition(
    containerWidth: Int,
    containerHeight: Int,
    anchorGlobalPosition: MutableState<Offset?>,
    hoverLocalPosition: MutableState<Offset?>,
    contentSize: MutableState<IntSize>,
) = { density: Density ->
    IntOffset(
        (anchorGlobalPosition.value!!.x +
                (hoverLocalPosition.value?.x ?: 0f))
            .toInt()
            .coerceIn(
                24,
                max(
                    24,
                    containerWidth - contentSize.value.width - 24,
                ),
            ),
        anchorGlobalPosition.value!!.y.toInt().coerceIn(
            24,
            max(
                24,
                containerHeight - contentSize.value.height - 24,
            ),
        ),
    )
}
