/*
 * Renders the account icon at the shared card icon size. Its description is built once, when the
 * object is initialised, by passing a literal through toChars and then decode with seed 4, which
 * rewrite the characters by XOR.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import compose.components.layout.CARD_ICON_SIZE

import jewel.icons.Icon
import jewel.icons.icon.account

internal object AccountCardIcon {
    private val contentDescription: String = decode(4, toChars(""))

    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icon.account,
            contentDescription = contentDescription,
            modifier = Modifier.size(CARD_ICON_SIZE),
        )
    }

    // Turns an encoded literal into chars; a single char gets an extra fixed mask.
    private fun toChars(encoded: String): CharArray {
        // Returning early keeps the one-char branch below from indexing an empty array.
        if (encoded.isEmpty()) return CharArray(0)
        val chars = encoded.toCharArray()
        // Only a one-char literal gets the extra 0x50 mask, which is applied before decode XORs
        // the char again.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x50).toChar()
        }
        return chars
    }

    // Decodes the chars in place with a position-dependent key mixed with the seed.
    private fun decode(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The key cycles every seven positions, so index 9 reuses the key of index 2.
            val key = when (index % 7) {
                0 -> 42
                1 -> 124
                2 -> 110
                3 -> 49
                4 -> 23
                5 -> 80
                else -> 80
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        return (String(chars) as java.lang.String).intern()
    }
}
