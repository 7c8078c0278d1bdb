package com.jetbrains.toolbox.interop

import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/**
 * Calls into the macOS Objective-C runtime.
 */
object NativeInteropMacOs {
    /**
     * Loaded on first use, so it is loaded only when a macOS call is made.
     */
    private val objc by lazy { NativeLibrary.getInstance("objc") }

    private fun selector(name: String): Pointer =
        objc.getFunction("sel_registerName").invokePointer(arrayOf(name))

    /** Lets the application come to the front and take the focus, as the window is shown. */
    fun allowActivation() {
        val applicationClass = objc.getFunction("objc_getClass").invokePointer(arrayOf("NSApplication"))
        val send = objc.getFunction("objc_msgSend")
        val application = send.invokePointer(arrayOf(applicationClass, selector("sharedApplication")))
        // true asks to activate even while another application is in front.
        send.invoke(arrayOf(application, selector("activateIgnoringOtherApps:"), true))
    }
}
