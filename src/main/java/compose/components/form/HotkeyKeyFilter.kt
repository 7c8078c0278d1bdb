/*
 * A key filter that accepts every key event by always returning true.
 */
package compose.components.form

import androidx.compose.ui.input.key.KeyEvent

private object HotkeyKeyFilter : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean = true
}
