/*
 * Pairs a hotkey with its action and with whether it fires on preview key events; it prints as its
 * hotkey.
 */
package compose

import compose.navigation.Hotkey

class Shortcut(val hotkey: Hotkey, val isOnPreviewEvent: Boolean, val action: () -> Unit) {
    override fun toString(): String {
        return hotkey.toString()
    }
}
