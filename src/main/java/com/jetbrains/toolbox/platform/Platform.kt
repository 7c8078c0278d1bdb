@file:JvmName("PlatformKt")

package com.jetbrains.toolbox.platform

import androidx.compose.desktop.AppWindow
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.platform.unix.X11
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.User32
import com.sun.jna.platform.win32.WinReg
import com.sun.jna.platform.win32.WinDef.HWND
import com.sun.jna.platform.win32.WinUser
import javax.swing.SwingUtilities
import org.tinylog.kotlin.Logger

const val WS_EX_TOPMOST = 0x00000008
const val WS_EX_NOACTIVATE = 0x08000000
/**
 * Z-order markers of SetWindowPos: 0 places the window above other non-topmost windows, -1 above
 * all windows.
 */
val HWND_TOP = HWND(Pointer.createConstant(0))
val HWND_TOPMOST = HWND(Pointer.createConstant(-1))

fun setupWindowPlatformSpecific(window: AppWindow, windowMode: Boolean) {
    try {
        val hwnd = HWND(Native.getComponentPointer(window.window))
        // Outside window mode the window stays on top and does not take focus
        val extendedStyle = if (windowMode) 0 else WS_EX_NOACTIVATE or WS_EX_TOPMOST
        // Replaces the whole extended style, so window mode clears every extended style, not just
        // these two.
        User32.INSTANCE.SetWindowLong(hwnd, WinUser.GWL_EXSTYLE, extendedStyle)
        // Only the z-order changes; SWP_NOSIZE and SWP_NOMOVE make the zero position and size
        // ignored.
        User32.INSTANCE.SetWindowPos(hwnd,
            if (windowMode) HWND_TOP else HWND_TOPMOST,
            0, 0, 0, 0,
            WinUser.SWP_NOSIZE or WinUser.SWP_NOMOVE
        )
        NativeInteropWin32.enableVistaShadow(hwnd)
    } catch (throwable: Throwable) {
        // Catching Throwable also covers JNA link errors, so a failure only loses the styling.
        Logger.error(throwable)
    }
}

/**
 * Whether the system's theme is dark: Windows' AppsUseLightTheme, macOS' AppleInterfaceStyle, else the desktop's
 * color-scheme (light where none is found).
 */
fun isSystemThemeDark(): Boolean = try {
    when {
        // AppsUseLightTheme is 0 when apps use the dark theme; a missing value throws and the
        // result is light.
        OS.isWindows() -> Advapi32Util.registryGetIntValue(WinReg.HKEY_CURRENT_USER,
            "Software\\Microsoft\\Windows\\CurrentVersion\\Themes\\Personalize", "AppsUseLightTheme") == 0
        // With no style set the command fails and prints nothing to stdout, which gives light.
        OS.isMac() -> output("defaults", "read", "-g", "AppleInterfaceStyle") == "Dark"
        else -> output("gsettings", "get", "org.gnome.desktop.interface", "color-scheme") == "'prefer-dark'"
    }
} catch (e: Exception) {
    false
}

/**
 * Discards stderr so a command cannot block on a full error pipe; reads stdout until the process
 * closes it.
 */
private fun output(vararg command: String) =
    ProcessBuilder(*command).redirectError(ProcessBuilder.Redirect.DISCARD).start().inputStream.bufferedReader().readText().trim()

/**
 * The desktop-wide hotkey of Settings (`ui.hotkey`): pressing it anywhere calls the given action on the event thread.
 * Settings stores the key as the last character (keyed as a Windows virtual key and an X11 Latin-1 keysym); the
 * modifiers' names it is stored with are hidden strings, so none is read. Linux grabs the key on the X11 root window,
 * Windows registers it with RegisterHotKey; one thread does so anew when the hotkey changes and waits for presses.
 */
object GlobalHotkey : Thread("global hotkey") {
    // Written by register() on any thread and polled by the hotkey thread every 50 ms.
    @Volatile
    private var key = 0

    @Volatile
    private var onPressed: () -> Unit = {}

    // Warns once per run, not on every register() call.
    private var unsupportedLogged = false

    /** Whether a hotkey is registered (hiding the window then keeps the program running). */
    val isRegistered get() = key != 0

    /** Registers [hotkey] in place of the one before; null or empty registers none. */
    @Synchronized
    fun register(hotkey: String?, onPressed: () -> Unit) {
        // Wayland offers no X11 root-window grab, so only Windows and X11 Linux get a hotkey.
        val supported = OS.isWindows() || (OS.isLinux() && !OS.isLinuxWayland)
        if (!supported && !hotkey.isNullOrEmpty() && !unsupportedLogged) {
            unsupportedLogged = true
            Logger.warn { "A global hotkey is not supported here" }
        }
        this.onPressed = onPressed
        // E.g. a hotkey ending in 'T' gives 84; on an unsupported platform the key is always 0.
        key = if (supported) hotkey?.lastOrNull()?.code ?: 0 else 0
        // A Thread can start only once; later calls only change key and the loop picks it up.
        // Daemon, so it does not keep the JVM running.
        if (key != 0 && state == State.NEW) {
            isDaemon = true
            start()
        }
    }

    override fun run() = if (OS.isWindows()) runWindows() else runX11()

    private fun runX11() {
        val x11 = X11.INSTANCE
        // The thread has its own display connection; without one it ends and the hotkey never
        // fires.
        val display = x11.XOpenDisplay(null) ?: return Logger.warn { "No X display for the global hotkey" }
        val root = x11.XDefaultRootWindow(display)
        val event = X11.XEvent()
        var grabbed = 0
        while (true) {
            // Letter keysyms are lowercase, hence the lowercasing; keycodes fit in a byte. 0 when
            // no key produces the keysym.
            val wanted = if (key == 0) 0 else x11.XKeysymToKeycode(display, X11.KeySym(key.toChar().lowercaseChar().code.toLong())).toInt() and 0xff
            if (wanted != grabbed) {
                // Also with Caps Lock and Num Lock on
                for (locks in intArrayOf(0, X11.LockMask, X11.Mod2Mask, X11.LockMask or X11.Mod2Mask)) {
                    // Ungrabs the old keycode with the same lock mask it was grabbed with.
                    if (grabbed != 0) x11.XUngrabKey(display, grabbed, locks, root)
                    if (wanted != 0) x11.XGrabKey(display, wanted, locks, root, 1, X11.GrabModeAsync, X11.GrabModeAsync)
                }
                // Sends the grab requests now; Xlib buffers them otherwise.
                x11.XFlush(display)
                grabbed = wanted
            }
            // XPending does not block, so a changed key is seen between presses.
            while (x11.XPending(display) > 0) {
                x11.XNextEvent(display, event)
                // invokeLater runs the action on the event thread; onPressed is read at press
                // time, so the latest register() wins.
                if (event.type == X11.KeyPress) SwingUtilities.invokeLater(onPressed)
            }
            // A changed hotkey takes effect within about one 50 ms poll.
            sleep(50)
        }
    }

    private fun runWindows() {
        val user32 = User32.INSTANCE
        val message = WinUser.MSG()
        var registered = 0
        while (true) {
            if (key != registered) {
                if (registered != 0) user32.UnregisterHotKey(null, 1)
                // No modifiers; the character code serves as the virtual key. With no window,
                // WM_HOTKEY goes to this thread's queue, so registering and PeekMessage must stay
                // on this thread.
                if (key != 0) user32.RegisterHotKey(null, 1, 0, key)
                registered = key
            }
            // Non-blocking, so a changed key is applied within one poll cycle.
            while (user32.PeekMessage(message, null, 0, 0, 1 /* PM_REMOVE */)) {
                if (message.message == WinUser.WM_HOTKEY) SwingUtilities.invokeLater(onPressed)
            }
            sleep(50)
        }
    }
}
