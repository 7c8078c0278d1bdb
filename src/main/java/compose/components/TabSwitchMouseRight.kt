/*
 * Click handler that always asks onSwitch for RIGHT, tagged as a mouse event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchMouseRight(private val onSwitch: (POSITIONS, EventGenerator) -> Unit) : () -> Unit {
    override fun invoke() = onSwitch(POSITIONS.RIGHT, EventGenerator.Mouse)
}
