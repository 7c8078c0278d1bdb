/*
 * Composable part that draws the left tab's content, moved left by the rounded scroll offset; it
 * runs only inside an AnimatedVisibilityScope.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class TabSwitchContentLeft(private val absoluteOffset: Float, private val left: TabSwitchItem) {

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // An offset of 40.6 rounds to 41 and shifts the part 41 pixels left.
        TabSwitchContentPart(Modifier.offset { IntOffset(-absoluteOffset.roundToInt(), 0) }, left)
    }
}
