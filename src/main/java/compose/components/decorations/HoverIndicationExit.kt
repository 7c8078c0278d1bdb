/*
 * Ends a hover highlight: when invoked, it reads the press stored by the enter side and launches
 * HoverIndicationExitBlock in the given scope with that press.
 */
package compose.components.decorations

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HoverIndicationExit(
    private val hoverInteraction: MutableState<PressInteraction.Press?>,
    private val localScope: CoroutineScope,
    private val interactionSource: MutableInteractionSource,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // A null value means no enter coroutine has stored a press, so nothing is launched.
        hoverInteraction.value?.let { oldValue ->
            localScope.launch(block = HoverIndicationExitBlock(interactionSource, oldValue, hoverInteraction))
        }
        // Returns false whether or not a coroutine was launched.
        return false
    }
}
