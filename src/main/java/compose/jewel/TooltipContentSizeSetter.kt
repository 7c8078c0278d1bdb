package compose.jewel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal fun TooltipContentSizeSetter(contentSizeDelegate: MutableState<IntSize>) = { intSize: IntSize ->
    contentSizeDelegate.value = intSize
}
