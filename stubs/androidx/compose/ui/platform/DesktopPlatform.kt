// Stand-in for Compose for Desktop 0.x's DesktopPlatform and LocalDesktopPlatform,
// which Compose 1.7.3 no longer offers: the desktop system the program runs on.
package androidx.compose.ui.platform

import androidx.compose.runtime.staticCompositionLocalOf

enum class DesktopPlatform {
    Linux, Windows, MacOS, Unknown;

    companion object {
        val Current: DesktopPlatform by lazy {
            val name = System.getProperty("os.name").orEmpty()
            when {
                name.startsWith("Linux") -> Linux
                name.startsWith("Win") -> Windows
                name == "Mac OS X" || name.startsWith("Mac") -> MacOS
                else -> Unknown
            }
        }
    }
}

val LocalDesktopPlatform = staticCompositionLocalOf { DesktopPlatform.Current }
