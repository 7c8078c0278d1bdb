package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32

internal class TrayIconRemoveAction(private val trayIcon: TrayIcon) : () -> Unit {

    override fun invoke() {
        NativeInteropWin32.removeTrayIcon(trayIcon.trayIconPtr)
    }
}
