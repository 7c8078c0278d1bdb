/*
 * Composable part that draws the right tab's content one part width right of the left part,
 * sliding with the same rounded offset.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class TabSwitchContentRight(
    private val absoluteOffset: Float,
    private val singlePartWidth: Int,
    private val right: TabSwitchItem,
) {

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        TabSwitchContentPart(
            Modifier.offset { IntOffset(-absoluteOffset.roundToInt() + singlePartWidth, 0) },
            right
        )
    }
}
