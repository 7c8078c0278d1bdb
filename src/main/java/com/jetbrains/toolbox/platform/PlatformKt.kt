@file:JvmName("PlatformKt")

package com.jetbrains.toolbox.platform

import androidx.compose.desktop.AppWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinReg
import com.sun.jna.platform.win32.WinDef.HWND
import java.awt.Component
import org.tinylog.kotlin.Logger

const val WS_EX_TOPMOST = 0x00000008
const val WS_EX_NOACTIVATE = 0x08000000
val HWND_TOP = HWND(Pointer.createConstant(0))
val HWND_TOPMOST = HWND(Pointer.createConstant(-1))

fun setupWindowPlatformSpecific(window: AppWindow, windowMode: Boolean) {
    try {
        val hwnd = HWND(Native.getComponentPointer(window.window as Component))
        // Outside window mode the window stays on top and does not take focus
        val extendedStyle = if (windowMode) 0 else WS_EX_NOACTIVATE or WS_EX_TOPMOST
        User32.INSTANCE.SetWindowLong(hwnd, -20 /* GWL_EXSTYLE */, extendedStyle)
        User32.INSTANCE.SetWindowPos(hwnd,
            if (windowMode) HWND_TOP else HWND_TOPMOST,
            0, 0, 0, 0,
            3 // SWP_NOSIZE | SWP_NOMOVE
        )
        NativeInteropWin32.enableVistaShadow(hwnd)
    } catch (throwable: Throwable) {
        Logger.error(throwable)
    }
}

/**
 * Whether the system's theme is dark: Windows' AppsUseLightTheme, macOS' AppleInterfaceStyle, else the desktop's
 * color-scheme (light where none is found).
 */
fun isSystemThemeDark(): Boolean = try {
    when {
        OS.isWindows() -> Advapi32Util.registryGetIntValue(WinReg.HKEY_CURRENT_USER,
            "Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize", "AppsUseLightTheme") == 0
        OS.isMac() -> output("defaults", "read", "-g", "AppleInterfaceStyle") == "Dark"
        else -> output("gsettings", "get", "org.gnome.desktop.interface", "color-scheme") == "'prefer-dark'"
    }
} catch (e: Exception) {
    false
}

private fun output(vararg command: String) =
    ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start().inputStream.bufferedReader().readText().trim()
