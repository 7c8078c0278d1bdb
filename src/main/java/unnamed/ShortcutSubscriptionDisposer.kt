/*
 * Removes a window's keyboard shortcuts when the Compose effect that registered them leaves
 * composition.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

import compose.ApplicationWindow
import compose.Shortcut

class ShortcutSubscriptionDisposer(private val shortcuts: List<Shortcut>, private val window: ApplicationWindow) : DisposableEffectResult {

    override fun dispose() {
        shortcuts.forEach(window::removeShortcut)
    }
}
