// Stand-in for Compose for Desktop 0.x's AppWindow, which Compose 1.7.3 no longer has.
// It builds a 1.7.3 ComposeWindow and hands its content and key events on to it.
package androidx.compose.desktop

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import java.awt.image.BufferedImage

class AppWindow(
    title: String,
    size: IntSize,
    location: IntOffset,
    centered: Boolean,
    icon: BufferedImage?,
    undecorated: Boolean,
    resizable: Boolean
) : AppFrame() {
    class Keyboard {
        var onPreviewKeyEvent: ((KeyEvent) -> Boolean)? = null
        var onKeyEvent: ((KeyEvent) -> Boolean)? = null
    }

    override val window = ComposeWindow()
    val keyboard = Keyboard()

    init {
        window.title = title
        window.isUndecorated = undecorated
        window.isResizable = resizable
        if (icon != null) window.iconImage = icon
        window.setSize(size.width, size.height)
        if (centered) window.setLocationRelativeTo(null) else window.setLocation(location.x, location.y)
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun show(content: @Composable () -> Unit) {
        window.setContent(
            onPreviewKeyEvent = { keyboard.onPreviewKeyEvent?.invoke(it) ?: false },
            onKeyEvent = { keyboard.onKeyEvent?.invoke(it) ?: false },
            content = { content() }
        )
        AppManager.add(this)
        window.isVisible = true
    }
}
