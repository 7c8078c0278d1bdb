package unnamed

import com.sun.jna.Pointer

/** The app's icon in the system tray; [trayIconPtr] is its native handle, used for its notifications and its removal. */
class TrayIcon(val trayIconPtr: Pointer)
