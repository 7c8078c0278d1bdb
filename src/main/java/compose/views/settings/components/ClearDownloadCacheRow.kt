/*
 * Shows the action for clearing the download cache as a row: a link button normally, and an inline
 * loader with a status text while a clear is in progress. A single remembered Boolean state
 * chooses between the two views. That same state object and the disk usage object are handed to
 * ClearDownloadCacheAction, which the button runs on click. Labels come by index from a string
 * table built once when the class loads.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationDiskUsage
import compose.components.LinkButton
import compose.components.decorations.SecondaryText
import jewel.LoaderInline
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class ClearDownloadCacheRow(
    private val i18n: I18n,
    private val diskSize: ApplicationDiskUsage,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Kept across recompositions with remember, so the in-progress view survives redraws of
        // this row and is reset only when the row leaves the composition.
        val isClearing = remember { mutableStateOf(false) }
        with(scope) {
            // Reading the state's value here makes the row recompose whenever the flag changes,
            // switching between the loader and the button.
            if (isClearing.value) {
                LoaderInline(
                    size = 2.unit,
                    modifier = Modifier.padding(end = 1.unit),
                )
                SecondaryText(text = i18n.tr(stringTable[0]))
            } else {
                LinkButton(
                    text = i18n.tr(stringTable[1]),
                    onClick = ClearDownloadCacheAction(diskSize, isClearing)::invoke,
                )
            }
        }
    }

    companion object {
        // Strings are stored encrypted in length-prefixed chunks and decoded once when the class loads.
        private val stringTable: Array<String> = run {
            val decoded = arrayOfNulls<String>(6)
            var count = 0
            var encoded = ""
            var length = encoded.length
            // Fixed length of the first chunk; later lengths are read from the encoded text
            // itself, one character before each chunk.
            var chunkLength = 8
            var offset = -1
            var key = 122
            var lastPart = false
            if (encoded.isEmpty()) return@run Array<String>(6) { "" }
            while (true) {
                offset++
                decoded[count++] = decode(key, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset < length) {
                    chunkLength = encoded[offset].code
                    continue
                }
                // Only two texts are read; the second pass uses a chunk length of 0x16 and a key
                // of 30 before the loop ends.
                if (lastPart) break
                lastPart = true
                encoded = ""
                length = encoded.length
                chunkLength = 0x16
                offset = -1
                key = 30
            }
            @Suppress("UNCHECKED_CAST")
            decoded as Array<String>
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            // Only one-character chunks get this extra xor with 0x70; longer chunks pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x70).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 51
                    1 -> 88
                    2 -> 64
                    3 -> 46
                    4 -> 56
                    5 -> 31
                    else -> 112
                }
                // Each character is xored with the key combined with a mask that repeats every
                // seven positions; the result is interned, so equal strings share one instance.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
