package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.analytics.EventGenerator
import compose.navigation.Navigator
import java.awt.event.WindowEvent
import navigation.Screen

// Escape: on the main screen the window loses focus, elsewhere the navigator goes back
internal fun ToolboxWindow.escapeShortcutAction(
    navigator: Navigator,
    window: ToolboxWindow.ComposeApplicationWindow,
): () -> Unit = escape@{
    if (navigator.current.value == Screen.Main) {
        // With no focus listener, Escape does nothing on the main screen.
        val listener = focusListener ?: return@escape
        // Hands the listener a lost-focus event for this window, as if the focus had gone.
        listener.windowLostFocus(WindowEvent(window.window, WindowEvent.WINDOW_LOST_FOCUS))
        return@escape
    }
    navigator.back(EventGenerator.Hotkey)
}
