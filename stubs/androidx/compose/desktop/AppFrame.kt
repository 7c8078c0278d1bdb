// Stand-in for Compose for Desktop 0.x's AppFrame, which Compose 1.7.3 no longer has.
// It carries only the members the sources call and hands on to 1.7.3's ComposeWindow.
package androidx.compose.desktop

import androidx.compose.ui.awt.ComposeWindow

abstract class AppFrame {
    abstract val window: ComposeWindow

    fun setLocation(x: Int, y: Int) = window.setLocation(x, y)

    fun setSize(width: Int, height: Int) = window.setSize(width, height)

    open fun close() {
        window.dispose()
        AppManager.remove(this)
    }
}
