/*
 * Keyboard action that flips the selected position and reports it to onSwitch as a keyboard event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchKeyboardToggle(
    private val onSwitch: (POSITIONS, EventGenerator) -> Unit,
    private val selected: POSITIONS
) : () -> Unit {
    override fun invoke() {
        onSwitch(
            if (selected == POSITIONS.LEFT) POSITIONS.RIGHT else POSITIONS.LEFT,
            EventGenerator.Keyboard
        )
    }
}
