/*
 * Returns an effect result whose dispose removes the given hint composable from the shared tooltip
 * list, so it stops being shown.
 */
package compose.jewel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun TooltipOnDispose(
    tooltips: SnapshotStateList<@Composable (Int, Int) -> Unit>,
    hintContainer: @Composable (Int, Int) -> Unit,
) = object : DisposableEffectResult {
    override fun dispose() {
        tooltips.remove(hintContainer)
    }
}
