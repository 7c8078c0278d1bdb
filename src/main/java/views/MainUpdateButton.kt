/*
 * Renders a link button announcing a self-update, with a hotkey and tooltip that trigger the same
 * click handler. The text comes from templates filled with name-value pairs via tra. Its labels
 * are drawn from a seven-slot table filled once by two chained unpack calls.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import compose.jewel.shortcut
import compose.navigation.UpdateToolbox
import org.xnap.commons.i18n.I18n

class MainUpdateButton(
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
    private val onClick: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The button text uses template labels[5], with labels[0] bound to labels[3] and labels[2]
        // bound to the update's version.
        LinkButton(
            text = i18n.tra(
                template = labels[5],
                labels[0] to labels[3],
                labels[2] to selfUpdates.version,
            ),
            onClick = onClick,
            modifier = Modifier.shortcut(
                hotkey = UpdateToolbox,
                tooltip = i18n.tra(
                    template = labels[6],
                    labels[4] to labels[1],
                ),
                action = onClick,
            ),
        )
    }

    private companion object Strings {
        private val labels: Array<String> = arrayOfNulls<String>(7).let { target ->
            val next = unpack("", 7, 44, target, 0)
            // This pass uses seed 13, so its chunks are masked differently from those of the first
            // pass.
            unpack("", 33, 13, target, next)
            @Suppress("UNCHECKED_CAST")
            target as Array<String>
        }

        // Splits the blob into length-prefixed chunks and decodes each one into the target array.
        private fun unpack(blob: String, firstLength: Int, seed: Int, target: Array<String?>, offset: Int): Int {
            var index = offset
            var position = -1
            var length = firstLength
            // On an empty blob the result is target.size, so any later chained call would begin at
            // the array's end.
            if (blob.isEmpty()) { target.fill("", offset); return target.size }
            while (true) {
                position++
                target[index++] = decode(seed, unmask(blob.substring(position, position + length)))
                position += length
                if (position >= blob.length) return index
                // The char after each chunk holds the next chunk's length, so a length char of 5
                // makes the next chunk the five chars that follow it.
                length = blob[position].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // A single-char chunk gets an extra XOR with 0x74 before decode; longer chunks are
                // unchanged.
                chars[0] = (chars[0].code xor 0x74).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val key = when (position % 7) {
                    0 -> 64
                    1 -> 106
                    2 -> 7
                    3 -> 49
                    4 -> 21
                    5 -> 101
                    else -> 116
                }
                // Each char is XORed with seed xor key, so the seed shifts the whole 7-entry key
                // cycle.
                chars[position] = (chars[position].code xor (seed xor key)).toChar()
            }
            // intern returns the pooled instance, so equal labels share one String object.
            return String(chars).intern()
        }
    }
}
