/*
 * Shows a start-aligned row holding one link button whose label is a translated entry from a
 * lookup table and whose click starts the enterprise login. The table is built once in the
 * companion object: length-prefixed chunks are cut from encoded text, passed through prepareChars
 * and then decodeChars with a per-block key, and stored in order.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.accounts.AccountManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

class InternalSectionRowContent(private val i18n: I18n, private val accountManager: AccountManager) {
    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        // weight(1f) makes this row take the remaining width of the enclosing RowScope, and
        // alignByBaseline lines it up with sibling text.
        Row(
            modifier = Modifier.weight(1f).alignByBaseline(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A new login action is created on each recomposition and holds only the account
            // manager.
            LinkButton(i18n.tr(strings[5]), InternalSectionLoginAction(accountManager))
        }
    }

    companion object {
        // Decoded once at class load from two length-prefixed encoded blocks.
        private val strings: Array<String?> = run {
            val result = arrayOfNulls<String>(8)
            var index = 0
            var encoded = ""
            var length = encoded.length
            var chunkLength = 11
            var position = -1
            if (encoded.isEmpty()) return@run Array<String?>(8) { "" }
            // Each outer pass reads the chunk that follows a one-character length prefix. Chunks
            // of the first block use key 80; once that block runs out, chunks of the second block
            // use key 5 until its end breaks out of the loop.
            outer@ while (true) {
                var key = 80
                position++
                var chunk = encoded.substring(position, position + chunkLength)
                var secondBlock = false
                while (true) {
                    val decoded = decodeChars(key, prepareChars(chunk))
                    result[index++] = decoded
                    position += chunkLength
                    if (secondBlock) {
                        if (position < length) {
                            // The character just after a chunk holds the next chunk's length as
                            // its char code.
                            chunkLength = encoded[position].code
                        } else {
                            break@outer
                        }
                    } else {
                        if (position < length) {
                            chunkLength = encoded[position].code
                            continue@outer
                        }
                        encoded = ""
                        length = encoded.length
                        chunkLength = '2'.code
                        position = -1
                    }
                    key = 5
                    position++
                    chunk = encoded.substring(position, position + chunkLength)
                    secondBlock = true
                }
            }
            result
        }

        private fun prepareChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Single-character chunks get an extra xor with 0x3a before the shared
                // per-position masking.
                chars[0] = (chars[0].code xor 0x3a).toChar()
            }
            return chars
        }

        private fun decodeChars(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                // The masks repeat every seven positions and are combined with the block key by
                // xor.
                val mask = when (position % 7) {
                    0 -> 105
                    1 -> 49
                    2 -> 52
                    3 -> 3
                    4 -> 88
                    5 -> 93
                    else -> 58
                }
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
