/*
 * Declares the application's shortcuts as top-level `Hotkey` constants. Most constants use Meta on
 * macOS and Control elsewhere. `@file:JvmName` makes Java see them as static members of the
 * `HotkeyKt` class.
 */
@file:JvmName("HotkeyKt")

package compose.navigation

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

/**
 * Evaluated once, when this file's class is initialised. Every constant that uses it therefore
 * keeps the modifier chosen for the running OS.
 */
private val CONTROL_OR_META: Int = if (OS.isMac()) KeyEvent.VK_META else KeyEvent.VK_CONTROL

// Actions
val NavigateBack: Hotkey = Hotkey(KeyEvent.VK_ESCAPE)

/**
 * Unlike most shortcuts here, this one uses Control on every OS, including macOS.
 */
val ChangeTab: Hotkey = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB)

val ChangeTabToTools: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_1)

val ChangeTabToProjects: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_2)

val UpdateAll: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_U)

val UpdateToolbox: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_T)

val UpdateSelectedTool: Hotkey = Hotkey(KeyEvent.VK_SPACE)

/**
 * The alias lets callers also accept Alt with the equals key for this action.
 */
val ProjectAddToFavorites: Hotkey =
    Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_PLUS, listOf(Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_EQUALS)))

/**
 * Uses Alt+Backspace on macOS and Alt+Delete on other systems.
 */
val ProjectHide: Hotkey = Hotkey(KeyEvent.VK_ALT, if (OS.isMac()) KeyEvent.VK_BACK_SPACE else KeyEvent.VK_DELETE)

val HideAvailableTools: Hotkey = Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_H)

val NavigateToSettings: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_COMMA)

val NavigateToKitchenSink: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_K)

val CheckForUpdates: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_R)

val Search: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_F)

val QuitApp: Hotkey = Hotkey(CONTROL_OR_META, KeyEvent.VK_Q)

// Drag up/down hotkeys
val DragUp: Hotkey = Hotkey(listOf(CONTROL_OR_META, KeyEvent.VK_SHIFT), KeyEvent.VK_UP)

val DragDown: Hotkey = Hotkey(listOf(CONTROL_OR_META, KeyEvent.VK_SHIFT), KeyEvent.VK_DOWN)
