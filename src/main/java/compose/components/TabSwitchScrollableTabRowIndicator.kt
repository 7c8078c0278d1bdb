/*
 * Binds an indicator composable to fixed tab positions, so that calling invoke during composition
 * draws it with them.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class TabSwitchScrollableTabRowIndicator(
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
    private val tabPositions: List<TabSwitchTabPosition>
) {

    @Composable
    fun invoke() {
        indicator(tabPositions)
    }
}
