package com.jetbrains.toolbox.demo

import androidx.compose.desktop.AppManager
import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Strings
import com.jetbrains.toolbox.Subscription
import kotlinx.coroutines.runBlocking
import navigation.NavigatorImpl
import navigation.Screen
import java.awt.MenuItem
import java.awt.PopupMenu
import javax.swing.SwingUtilities

// Requests from the rest of the program to bring up a part of the window
object AppSignals {
    val mainScreen = Signal<Unit>()
    val settings = Signal<Unit>()
    val about = Signal<Unit>()
    val notifications = Signal<Unit>()
    val updates = Signal<Unit>()
    // Messages for the user: failures of work they started, and tool or program updates done on their own
    val errors = Signal<String>()
}

internal fun subscribeToMainScreenSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<Unit> =
    AppSignals.mainScreen.slot.subscribe { navigator.navigate(Screen.Main) }

internal fun subscribeToSettingsSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<Unit> =
    AppSignals.settings.slot.subscribe { navigator.navigate(Screen.Settings()) }

internal fun subscribeToAboutSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<Unit> =
    AppSignals.about.slot.subscribe { navigator.navigate(Screen.ThirdParty) }

internal fun subscribeToNotificationsSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<Unit> =
    AppSignals.notifications.slot.subscribe { navigator.navigate(Screen.Main) }

/**
 * The app's update status is read when the signal fires, not when subscribing.
 */
internal fun subscribeToUpdatesSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<Unit> =
    AppSignals.updates.slot.subscribe { navigator.navigate(Screen.WhatsNewInApp(window.updateManager.status.value)) }

internal fun subscribeToErrorsSignal(window: ToolboxWindow, navigator: NavigatorImpl): Subscription<String> =
    AppSignals.errors.slot.subscribe { message ->
        // while the window is hidden UIApiConnector takes the message
        if (AppManager.windows.any { it.window.isVisible })
            // Every message gets the separator appended, and is shown for the long duration with
            // no action.
            window.snackbarManager.showSnackbar(SnackbarInfo(message + Strings.SEPARATOR, null, InAppNotificationDuration.Long, null))
    }

/**
 * The tray icon's menu: each item shows the window and then, once the end user agreement is [accepted], fires its
 * signal; the last one quits.
 */
internal fun trayMenu(show: () -> Unit, accepted: () -> Boolean, quit: () -> Unit) = PopupMenu().apply {
    // Each item shows the window before checking the agreement, so the window comes up even when
    // it is not accepted. The signal is fired later on the Swing event thread, which is blocked
    // until fire returns.
    listOf("Open" to AppSignals.mainScreen, "Settings" to AppSignals.settings, "About" to AppSignals.about,
        "Notifications" to AppSignals.notifications, "Updates" to AppSignals.updates).forEach { (label, signal) ->
        add(MenuItem(label)).addActionListener { show(); if (accepted()) SwingUtilities.invokeLater { runBlocking { signal.fire(Unit) } } }
    }
    // Quit skips both showing the window and the agreement check.
    add(MenuItem("Quit")).addActionListener { quit() }
}
