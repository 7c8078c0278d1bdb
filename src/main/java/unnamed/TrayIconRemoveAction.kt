/*
 * When invoked as a plain function, takes this icon off the system tray.
 */
package unnamed

import java.awt.SystemTray
import java.awt.TrayIcon

internal class TrayIconRemoveAction(private val trayIcon: TrayIcon) : () -> Unit {

    override fun invoke() {
        SystemTray.getSystemTray().remove(trayIcon)
    }
}
