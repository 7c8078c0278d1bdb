/*
 * Lets callers register window shortcuts by Key or by Hotkey. Each call is forwarded to
 * ApplicationWindow.addShortcut, and what that returns is appended to the list passed in by the
 * scope's creator.
 */
package unnamed

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.nativeKeyCode
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.Hotkey

class ShortcutSubscriptionScope internal constructor(
    private val shortcuts: MutableList<Shortcut>,
    private val window: ApplicationWindow
) {
    fun addShortcut(
        key: Key,
        onPreviewEvent: Boolean = true,
        action: () -> Unit
    ) {
        // Converts the Compose Key to its native key code to build the Hotkey; onPreviewEvent is
        // passed through unchanged.
        shortcuts += window.addShortcut(Hotkey(key.nativeKeyCode), onPreviewEvent, action)
    }

    fun addShortcut(
        hotkey: Hotkey,
        onPreviewEvent: Boolean = true,
        action: () -> Unit
    ) {
        shortcuts += window.addShortcut(hotkey, onPreviewEvent, action)
    }
}
