package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlin.math.max

internal fun TooltipHintContainerPosition(
    containerWidth: Int,
    containerHeight: Int,
    anchorGlobalPositionDelegate: MutableState<Offset?>,
    hoverLocalPositionDelegate: MutableState<Offset?>,
    contentSizeDelegate: MutableState<IntSize>,
) = { density: Density ->
    IntOffset(
        (anchorGlobalPositionDelegate.value!!.x +
                (hoverLocalPositionDelegate.value?.x ?: 0f))
            .toInt()
            .coerceIn(
                24,
                max(
                    24,
                    containerWidth - contentSizeDelegate.value.width - 24,
                ),
            ),
        anchorGlobalPositionDelegate.value!!.y.toInt().coerceIn(
            24,
            max(
                24,
                containerHeight - contentSizeDelegate.value.height - 24,
            ),
        ),
    )
}
