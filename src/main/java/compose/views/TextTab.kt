/*
 * Shows one decoded text in a Material Text, and TabSwitchRow uses it as one tab's content. The
 * string is decoded once at file level: toChars prepares it, then decode XORs it with key 59.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

private val text = decode(59, toChars(""))

internal val TextTab: @Composable () -> Unit = {
    Text(text)
}

private fun toChars(s: String): CharArray {
    // Empty input returns an empty array, so the single-char branch never indexes an empty array.
    if (s.isEmpty()) return CharArray(0)
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x40).toChar()
    }
    return chars
}

// XORs each char with the key and a repeating seven-value mask.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 11
            1 -> 30
            2 -> 36
            3 -> 67
            4 -> 4
            5 -> 103
            else -> 64
        }
        // Each char is changed in place. The mask entry depends on index % 7, so index 7 reuses
        // the first entry.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
