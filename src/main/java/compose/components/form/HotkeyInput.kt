/*
 * A Compose form field that records a keyboard shortcut: key presses become a string of modifier
 * labels plus the key, which is shown in an input and committed when the key is released.
 * HotkeyInput keeps a pending capture that resets whenever the caller's value changes.
 * convertToShortcut builds that string from an AWT key event, and beautifyShortcut rewrites label
 * substrings for display on macOS. Labels are read by position from the shared shortcutLabels
 * table. buildShortcutLabels, unpackLabels, decodeString and toXorChars rebuild a label table from
 * length-prefixed packed strings XORed with a repeating key.
 */
package compose.components.form

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.animation.animateContentSize
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.platform.DesktopPlatform
import androidx.compose.ui.platform.LocalDesktopPlatform

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween

import java.awt.event.KeyEvent

import jewel.Input

/**
 * Shared table of 24 labels, read by index in convertToShortcut and beautifyShortcut, so every
 * index used must stay below 24.
 */
private val shortcutLabels = Array(24) { "" }

@Composable
fun HotkeyInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    // Keyed on value, so a new value from the caller discards any pending, uncommitted capture.
    var pendingShortcut by remember(value) { mutableStateOf(value) }
    Field(
        Modifier.animateContentSize(defaultTween()),
        description = {
            FadeInOut(pendingShortcut.length > 0) {
                // Clearing resets both the local capture and the committed value; the button only
                // fades in while pendingShortcut is non-empty.
                TextButton(onClick = {
                    pendingShortcut = ""
                    onValueChange("")
                }) {
                    Text(i18n.tr("Clear"))
                }
            }
        },
    ) {
        // The stored string stays raw; only the displayed text is rewritten.
        val beautifyShortcutValue = beautifyShortcut(pendingShortcut)
        // Recreated when pendingShortcut changes so the KeyUp branch reads the latest capture.
        // Each KeyDown replaces the whole capture, so the combination from the last KeyDown is
        // what KeyUp sees. On KeyUp an empty capture restores value; otherwise the capture is
        // committed.
        val keyHandler = remember(value, onValueChange, pendingShortcut) {
            { e: ComposeKeyEvent ->
                if (e.type == KeyEventType.KeyDown) {
                    pendingShortcut = convertToShortcut(e.awtEventOrNull as KeyEvent)
                } else if (e.type == KeyEventType.KeyUp) {
                    if (pendingShortcut.isEmpty()) {
                        pendingShortcut = value
                    } else {
                        onValueChange(pendingShortcut)
                    }
                }
                // Returning false lets the event continue to the Input, where the onKeyEvent {
                // true } below consumes it so the field does not insert typed characters.
                false
            }
        }
        val shortcutFocusHandler = remember(value, pendingShortcut) {
            { state: FocusState ->
                if (!state.isFocused) {
                    // Losing focus drops an uncommitted capture and shows the committed value
                    // again.
                    pendingShortcut = value
                }
            }
        }
        Input(
            value = beautifyShortcutValue,
            modifier = Modifier
                .onPreviewKeyEvent(keyHandler)
                .onKeyEvent { true }
                .onFocusChanged(shortcutFocusHandler)
                .then(modifier),
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            isError = isErrorValue,
        )
    }
}

/**
 * Modifier labels are appended in a platform-specific order: Control, Alt, Shift, Meta on macOS,
 * and Control, Meta, Shift, Alt, AltGraph elsewhere. The key itself is added only if the event
 * carries a defined character, and all parts are joined with no separator.
 */
fun convertToShortcut(e: KeyEvent): String {
    val shortcuts = ArrayList<String>()
    if (OS.isMac()) {
        if (e.isControlDown) {
            shortcuts.add(shortcutLabels[23])
        }
        if (e.isAltDown) {
            shortcuts.add(shortcutLabels[21])
        }
        if (e.isShiftDown) {
            shortcuts.add(shortcutLabels[18])
        }
        if (e.isMetaDown) {
            shortcuts.add(shortcutLabels[13])
        }
    } else {
        if (e.isControlDown) {
            shortcuts.add(shortcutLabels[5])
        }
        if (e.isMetaDown) {
            shortcuts.add(shortcutLabels[12])
        }
        if (e.isShiftDown) {
            shortcuts.add(shortcutLabels[0])
        }
        if (e.isAltDown) {
            shortcuts.add(shortcutLabels[22])
        }
        if (e.isAltGraphDown) {
            shortcuts.add(shortcutLabels[10])
        }
    }
    if (e.keyChar != KeyEvent.CHAR_UNDEFINED) {
        val keyCode = e.keyCode
        // The key code, not the typed char, is converted, and letters are uppercased; for example
        // keyCode 65 gives "A".
        val keyChar = keyCode.toChar()
        val shortcut = if (keyChar.isLetter()) {
            keyChar.uppercaseChar().toString()
        } else if (keyChar == '\u001b') {
            shortcutLabels[7]
        } else {
            keyChar.toString()
        }
        shortcuts.add(shortcut)
    }
    return shortcuts.joinToString("")
}

@Composable
private fun beautifyShortcut(shortcuts: String): String {
    if (shortcuts.isEmpty()) {
        return shortcuts
    }
    // Only macOS rewrites the text. The replacements run in sequence and are case-sensitive, so
    // text produced by an earlier replacement can be matched by a later one.
    return when (LocalDesktopPlatform.current) {
        DesktopPlatform.MacOS -> {
            shortcuts
                .replace("", "", false)
                .replace(shortcutLabels[12], "", false)
                .replace(shortcutLabels[20], "", false)
                .replace(shortcutLabels[0], "", false)
                .replace(shortcutLabels[8], "", false)
                .replace(shortcutLabels[5], "", false)
                .replace(shortcutLabels[22], "", false)
                .replace(shortcutLabels[11], "", false)
                .replace(shortcutLabels[6], "", false)
                .replace(shortcutLabels[3], "", false)
                .replace(shortcutLabels[17], "", false)
                .replace(shortcutLabels[14], "", false)
                .replace(shortcutLabels[1], "", false)
        }
        else -> shortcuts
    }
}

private fun buildShortcutLabels(): Array<String> {
    // Entries from the first packed segment come before those of the second, so each label's index
    // depends on this call order.
    val labels = ArrayList<String>(24)
    unpackLabels(labels, "", 5, 60)
    unpackLabels(labels, "", 3, 29)
    return labels.toTypedArray()
}

// Entries are packed back to back; every entry after the first is preceded by a char holding its length.
private fun unpackLabels(labels: MutableList<String>, packed: String, firstLength: Int, seed: Int) {
    // The first entry has no prefix char, so the caller supplies its length.
    var length = firstLength
    var index = 0
    while (true) {
        labels.add(decodeString(seed, toXorChars(packed.substring(index, index + length))))
        index += length
        // The loop ends once index reaches or passes the end; a prefix whose length overruns the
        // string makes substring throw.
        if (index >= packed.length) {
            return
        }
        // The prefix char's code is the next entry's length; for example, a char with code 4 means
        // the next four chars form one entry.
        length = packed[index].code
        index++
    }
}

private fun decodeString(c: Int, encoded: CharArray): String {
    val seeds = intArrayOf(6, 45, 105, 114, 104, 18, 34)
    for (i in encoded.indices) {
        // The key repeats every seven chars: char i is XORed with c xor seeds[i % 7]. Applying the
        // same XOR twice restores the input.
        val keyMask = seeds[i % seeds.size]
        encoded[i] = (encoded[i].code xor (c xor keyMask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded labels share one String object.
    return String(encoded).intern()
}

private fun toXorChars(value: String): CharArray {
    val array = value.toCharArray()
    // Only single-char entries get the extra XOR with 0x22 before decoding.
    if (array.size < 2) {
        array[0] = (array[0].code xor 0x22).toChar()
    }
    return array
}
