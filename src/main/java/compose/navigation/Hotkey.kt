/*
 * Describes keyboard shortcuts as sets of modifier key codes plus one key code, using the AWT
 * `KeyEvent` virtual-key constants, and checks them against Compose key events. `matches` turns
 * the event's pressed modifiers into AWT codes before comparing. Equality and hashing ignore the
 * order in which modifiers were listed. `stringify` builds the display text from the AWT key
 * names, with a special case for a bare space key.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

/**
 * Aliases are extra shortcuts attached to this one; `matches`, `equals` and `hashCode` look only
 * at the primary modifiers and key, so callers must check the aliases themselves.
 */
class Hotkey(private val modifiers: List<Int>, private val key: Int, val aliases: List<Hotkey> = emptyList()) {
    constructor(key: Int) : this(emptyList(), key)

    constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(listOf(modifier), key, aliases)

    override fun toString(): String = stringify(modifiers, key)

    /**
     * Only the required modifiers need to be held, and extra ones are allowed. For example,
     * Ctrl+Shift+1 still matches `Hotkey(VK_CONTROL, VK_1)`. A hotkey with no modifiers matches
     * its key under any modifier state. The key is compared with the event's native key code.
     */
    fun matches(key: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val currentModifiers = ArrayList<Int>()
        if (key.isAltPressed) currentModifiers.add(KeyEvent.VK_ALT)
        if (key.isCtrlPressed) currentModifiers.add(KeyEvent.VK_CONTROL)
        if (key.isShiftPressed) currentModifiers.add(KeyEvent.VK_SHIFT)
        if (key.isMetaPressed) currentModifiers.add(KeyEvent.VK_META)

        return currentModifiers.containsAll(modifiers) && this.key == key.key.nativeKeyCode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Hotkey

        // Comparing sizes and then using `containsAll` makes `[CTRL, SHIFT]` equal to `[SHIFT,
        // CTRL]`.
        if (!(modifiers.size == other.modifiers.size && modifiers.containsAll(other.modifiers))) return false
        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing the modifiers as a set keeps the hash independent of modifier order, which keeps
        // it consistent with `equals`.
        var result = modifiers.toSet().hashCode()
        result = 31 * result + key
        return result
    }

    companion object {
        private val labels: List<String> = List(3) { "" }

        /**
         * A space key with no modifiers returns a fixed label. Every other shortcut is rendered as
         * the `getKeyText` names, modifiers first in list order and then the key, joined with a
         * separator that depends on the OS.
         */
        fun stringify(modifiers: List<Int> = emptyList(), key: Int): String {
            if (modifiers.isEmpty() && key == KeyEvent.VK_SPACE) {
                return labels[0]
            }

            val list = ArrayList<String>()
            list.addAll(modifiers.map { KeyEvent.getKeyText(it) })
            list.add(KeyEvent.getKeyText(key))

            return list.joinToString(if (OS.isMac()) "" else "")
        }

        // Splits the encoded text into chunks, each chunk's length stored in the char before it
        private fun decodeLabels(encoded: String, firstLength: Int): List<String> {
            val result = ArrayList<String>(3)
            var chunkLength = firstLength
            var pos = -1
            while (true) {
                pos++
                result.add(decodeChunk(68, prepareChunk(encoded.substring(pos, pos + chunkLength))))
                pos += chunkLength
                if (pos >= encoded.length) break
                chunkLength = encoded[pos].code
            }
            return result
        }

        private fun prepareChunk(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7e).toChar()
            }
            return chars
        }

        private fun decodeChunk(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 94
                    1 -> 123
                    2 -> 113
                    3 -> 21
                    4 -> 2
                    5 -> 83
                    else -> 126
                }
                chars[i] = (chars[i].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
