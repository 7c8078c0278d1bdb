/*
 * When the composition effect is disposed, removes the window's default key action stored under
 * KeyEventType.Unknown.
 */
package views

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.input.key.KeyEventType

import compose.ApplicationWindow

class SearchInputDisposable(private val window: ApplicationWindow) : DisposableEffectResult {
	override fun dispose() {
		this.window.defaultKeyAction.remove(KeyEventType.Unknown)
	}
}
