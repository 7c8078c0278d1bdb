/*
 * Positions one measured child at a fixed offset within a layout's placement block, callable as a
 * function.
 */
package compose.components

import androidx.compose.ui.layout.Placeable

internal class TabSwitchPlacement(
    private val placeable: Placeable,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // The coordinates are integer pixels, so the child shifts eight pixels right with no
            // vertical shift.
            placeable.place(8, 0)
        }
    }
}
