/*
 * Shows the settings icon, 2.unit or 16 dp square, with a content description decoded once at file
 * level: toChars prepares it, then decode XORs it with key 53. TabSwitchRow uses this composable
 * as the content of one of its tabs.
 */
package compose.views

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.settings

/**
 * Computed once with the file's top-level values, not on each composition.
 */
private val text = decode(53, toChars(""))

internal val SettingsIconTab: @Composable () -> Unit = {
    Icon(Icon.settings, text, Modifier.size(2.unit))
}

private fun toChars(s: String): CharArray {
    // Empty input returns an empty array, so the single-char branch never indexes chars[0] of an
    // empty array.
    if (s.isEmpty()) return CharArray(0)
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2c).toChar()
    }
    return chars
}

// XORs each char with the key and a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 126
            1 -> 9
            2 -> 21
            3 -> 72
            4 -> 57
            5 -> 23
            else -> 44
        }
        // Each char is changed in place; index 7 reuses the first mask entry.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
