/*
 * Describes a desktop window to the Compose layer. It exposes the AWT frame and a handle, cursor
 * changes keyed by an integer token, and guarding against focus loss. Hotkey registration returns
 * a Shortcut, which is later passed back to remove it.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType

import compose.jewel.Cursor
import compose.navigation.Hotkey

import java.awt.Frame

interface ApplicationWindow {
    val window: Frame?

    val handle: Long

    fun setCursor(cursor: Cursor, token: Int)

    fun revertCursor(token: Int)

    fun preventWindowFocusLoss(action: () -> Unit)

    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> (Unit)): Shortcut

    fun removeShortcut(shortcut: Shortcut)

    val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean>
}
