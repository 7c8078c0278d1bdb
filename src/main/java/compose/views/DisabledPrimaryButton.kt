/*
 * Shows a disabled primary button whose text is the second of two decoded strings and whose click
 * lambda is empty. A private anonymous object builds the strings once, when DisabledPrimaryButton
 * is first initialised. It walks a packed string in length-prefixed segments, runs each through
 * toCharsForDecode and decodeString with seed 110, and returns entries via get.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object DisabledPrimaryButton {
    @Suppress("FunctionName")
    @Composable
    operator fun invoke(scope: RowScope) {
        Button(
            decodedStrings[1],
            onClick = {},
            enabled = false,
            primary = true,
        )
    }


    private val decodedStrings = object {
        @Suppress("SpellCheckingInspection")
        private val encryptedStrings = ""

        @Suppress("SpellCheckingInspection")
        private val decoder = object {
            fun decodeString(seed: Int, chars: CharArray): String {
                val length = chars.size
                var index = 0
                while (true) {
                    if (length <= index) {
                        return String(chars).intern()
                    }
                    // The key is picked by index mod 7 and XORed with the seed, so index 6 and
                    // index 13 both use 80.
                    val key = when (index % 7) {
                        0 -> 71
                        1 -> 45
                        2 -> 21
                        3 -> 37
                        4 -> 31
                        5 -> 12
                        else -> 80
                    }
                    chars[index] = (chars[index].code xor (seed xor key)).toChar()
                    index++
                }
            }

            fun toCharsForDecode(s: String): CharArray {
                val mask = 0x50
                val chars = s.toCharArray()
                // A segment of exactly one char is first XORed with 0x50.
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor mask).toChar()
                }
                return chars
            }
        }

        // Every segment after the first is preceded by a char holding its length.
        private val strings: Array<String> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val length = encryptedStrings.length
            // The first segment holds 11 chars, 0 to 10. Char 11 carries the next length, so the
            // shown second string starts at index 12.
            var segmentLength = '\u000b'.code
            var start = -1
            // With no packed data, both entries are empty strings, so decodedStrings[1] still
            // resolves.
            if (encryptedStrings.isEmpty()) return@run Array<String>(2) { "" }
            while (true) {
                start++
                result[count++] = decoder.decodeString(
                    110,
                    decoder.toCharsForDecode(encryptedStrings.substring(start, start + segmentLength)),
                )
                start += segmentLength
                if (start >= length) {
                    break
                }
                segmentLength = encryptedStrings[start].code
            }
            @Suppress("UNCHECKED_CAST")
            val decoded = result as Array<String>
            decoded
        }

        operator fun get(k: Int) = strings[k]
    }

}
