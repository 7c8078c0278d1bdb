/*
 * Click handler that always asks onSwitch for LEFT, tagged as a mouse event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchMouseLeft(private val onSwitch: (POSITIONS, EventGenerator) -> Unit) : () -> Unit {
    override fun invoke() = onSwitch(POSITIONS.LEFT, EventGenerator.Mouse)
}
