/*
 * Binds two Windows libraries through JNA and loads each lazily on first use: dwmapi to extend the
 * window frame and shell32 for the folder picker. MARGINS and BROWSEINFO mirror the native
 * structs, and their FieldOrder gives JNA the memory layout, so the fields must stay in native
 * order.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.WString
import com.sun.jna.platform.win32.Ole32
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.win32.StdCallLibrary
import com.sun.jna.win32.W32APIOptions

/**
 * Calls into the Windows API.
 */
object NativeInteropWin32 {
    @Structure.FieldOrder("cxLeftWidth", "cxRightWidth", "cyTopHeight", "cyBottomHeight")
    class MARGINS(@JvmField var cxLeftWidth: Int = 0, @JvmField var cxRightWidth: Int = 0,
                  @JvmField var cyTopHeight: Int = 0, @JvmField var cyBottomHeight: Int = 0) : Structure()

    @Structure.FieldOrder("hwndOwner", "pidlRoot", "pszDisplayName", "lpszTitle", "ulFlags", "lpfn", "lParam", "iImage")
    class BROWSEINFO : Structure() {
        @JvmField var hwndOwner: WinDef.HWND? = null
        @JvmField var pidlRoot: Pointer? = null
        @JvmField var pszDisplayName: Pointer? = null
        @JvmField var lpszTitle: WString? = null
        @JvmField var ulFlags: Int = 0
        @JvmField var lpfn: Pointer? = null
        @JvmField var lParam: Pointer? = null
        @JvmField var iImage: Int = 0
    }

    private interface Dwmapi : StdCallLibrary {
        fun DwmExtendFrameIntoClientArea(hwnd: WinDef.HWND, margins: MARGINS): Int
    }

    private interface Shell32 : StdCallLibrary {
        fun SHBrowseForFolder(info: BROWSEINFO): Pointer?
        fun SHGetPathFromIDList(pidl: Pointer, path: CharArray): Boolean
    }

    private val dwmapi by lazy { Native.load("dwmapi", Dwmapi::class.java) }
    /**
     * UNICODE_OPTIONS maps calls to the wide-character functions. That is why the title is a
     * WString and the chosen path comes back in a CharArray.
     */
    private val shell32 by lazy { Native.load("shell32", Shell32::class.java, W32APIOptions.UNICODE_OPTIONS) }

    private const val BIF_RETURNONLYFSDIRS = 0x1
    private const val BIF_NEWDIALOGSTYLE = 0x40

    /** Gives the undecorated window the system's drop shadow. */
    fun enableVistaShadow(hwnd: WinDef.HWND) {
        // One-pixel margins on every side extend the frame into the client area; the returned
        // status code is ignored.
        dwmapi.DwmExtendFrameIntoClientArea(hwnd, MARGINS(1, 1, 1, 1))
    }

    /** Lets the user pick a folder; gives back [path] when the dialog is cancelled. */
    fun selectFolder(hwnd: WinDef.HWND, path: WString): String? {
        val info = BROWSEINFO()
        info.hwndOwner = hwnd
        // The given path becomes the dialog's title text and is also the result when nothing is
        // picked.
        info.lpszTitle = path
        info.ulFlags = BIF_RETURNONLYFSDIRS or BIF_NEWDIALOGSTYLE
        // A null item list means the user cancelled.
        val pidl = shell32.SHBrowseForFolder(info) ?: return path.toString()
        // MAX_PATH characters; Native.toString stops at the first NUL.
        val selected = CharArray(WinDef.MAX_PATH)
        val found = shell32.SHGetPathFromIDList(pidl, selected)
        // The shell allocated the item list, so it is freed here once the path has been copied
        // out.
        Ole32.INSTANCE.CoTaskMemFree(pidl)
        return if (found) Native.toString(selected) else path.toString()
    }
}
