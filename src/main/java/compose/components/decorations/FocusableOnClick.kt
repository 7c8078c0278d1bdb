/*
 * Ties a remembered FocusRequester to a focus target and calls it from a tap detector, so a tap
 * moves focus onto the element.
 */
package compose.components.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.pointer.pointerInput

// Makes the element focusable and requests focus when it is tapped
fun Modifier.focusableOnClick() = composed {
    val focusRequester = remember { FocusRequester() }

    // The requester must come before focusTarget in the chain so it finds that node; the Unit key
    // keeps one tap detector across recompositions.
    focusRequester(focusRequester)
        .focusTarget()
        .pointerInput(Unit) {
            detectTapGestures(
                onTap = {
                    focusRequester.requestFocus()
                }
            )
        }
}
