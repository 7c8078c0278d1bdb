/*
 * Disposal result that ends the resource loader's session when its effect is disposed.
 */
package compose.jewel

import androidx.compose.runtime.DisposableEffectResult

import com.jetbrains.toolbox.ExternalResourceLoader

class SimpleHtmlViewDisposable(
    private val resourceLoader: ExternalResourceLoader
) : DisposableEffectResult {
    override fun dispose() {
        resourceLoader.endSession()
    }
}
