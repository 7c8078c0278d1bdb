/*
 * Shows a folder chooser suited to the desktop platform and stores the chosen absolute path in
 * pathState. It writes only when the result differs from the current value. Cancelling leaves the
 * state untouched.
 */
package compose.components.form

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.DesktopPlatform
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef
import compose.ApplicationWindow
import java.awt.FileDialog
import java.io.File
import java.io.FilenameFilter
import javax.swing.JFileChooser
import javax.swing.UIManager
import org.tinylog.kotlin.Logger

class PathPickerAction(private val platform: DesktopPlatform, private val window: ApplicationWindow, private val path: String, private val pathState: MutableState<String>) : () -> Unit {
    override fun invoke() {
        if (platform == DesktopPlatform.Linux) {
            try {
                // This aims to make the Swing chooser match the system theme. Any failure is
                // logged at debug level and the default look is used.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
            } catch (throwable: Throwable) {
                Logger.debug(throwable)
            }

            var chooser = JFileChooser()
            chooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            // The chooser opens at path. The Windows branch starts from pathState.value instead.
            chooser.currentDirectory = File(path)

            if (chooser.showOpenDialog(window.window) != JFileChooser.APPROVE_OPTION) return

            val selected = chooser.selectedFile.absolutePath
            if (pathState.value == selected) return

            pathState.value = selected
            return
        }

        if (platform == DesktopPlatform.Windows) {
            // The window handle is wrapped as an HWND to own the native dialog. The current state
            // value is passed as the starting folder.
            val selected = NativeInteropWin32.selectFolder(WinDef.HWND(Pointer.createConstant(window.handle)), WString(pathState.value)).toString()
            if (selected == pathState.value) return

            pathState.value = selected
            return
        }

        if (platform == DesktopPlatform.MacOS) {
            val dialog = FileDialog(window.window)
            dialog.directory = path
            // The filter lets the dialog list only entries that are directories.
            dialog.filenameFilter = FilenameFilter { dir, name -> File(dir, name).isDirectory }
            // An AWT FileDialog is modal by default, so this call blocks until the user closes it.
            dialog.isVisible = true
            // A null file means the dialog was dismissed without a choice.
            if (dialog.file != null) {
                // The dialog may return a file; fall back to its parent directory
                val selected = File(dialog.directory, dialog.file).run { when {
                    this.isDirectory -> this
                    else -> this.parentFile
                } }.absolutePath
                if (selected != pathState.value) {
                    pathState.value = selected
                }
            }
        }
    }
}
