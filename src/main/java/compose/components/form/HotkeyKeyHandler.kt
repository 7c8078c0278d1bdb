/*
 * Turns AWT key presses and releases into a shortcut string and shows it in the shared state. It
 * reports the new string when the event has a typed character and the string differs from the
 * original value.
 */
package compose.components.form

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import java.awt.event.KeyEvent as AwtKeyEvent

private class HotkeyKeyHandler(private val value: String, private val onValueChange: (String) -> Unit, private val state: MutableState<String>) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.awtEventOrNull as AwtKeyEvent
        if (event.id == AwtKeyEvent.KEY_PRESSED || event.id == AwtKeyEvent.KEY_RELEASED) {
            val shortcut = convertToShortcut(event)
            // On a release that gives no shortcut, the field goes back to the original value
            // instead of staying blank.
            state.value = if (event.id == AwtKeyEvent.KEY_RELEASED && shortcut.isEmpty()) value else shortcut
            if (event.keyChar != AwtKeyEvent.CHAR_UNDEFINED && (value != state.value)) {
                onValueChange((state.value))
            }
        }
        // Returns true for every event, including those that are neither a press nor a release.
        return true
    }
}
