/*
 * Turns AWT focus changes into show and hide callbacks: in window mode only gaining focus calls
 * onWindowShown, and otherwise only losing focus calls onWindowHidden.
 */
package com.jetbrains.toolbox.demo

import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

class ToolboxWindowFocusListener(private val windowMode: Boolean, private val onWindowShown: () -> Unit, private val onWindowHidden: () -> Unit) : WindowFocusListener {

    override fun windowGainedFocus(e: WindowEvent) {
        if (windowMode) {
            onWindowShown()
        }
    }

    override fun windowLostFocus(e: WindowEvent) {
        if (!windowMode) {
            onWindowHidden()
        }
    }
}
