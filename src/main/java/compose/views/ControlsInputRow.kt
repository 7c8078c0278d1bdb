/*
 * Shows one text Input whose value lives in remembered Compose state, with its label and hint read
 * from a five-slot string table that the object's initializer fills once, before the first render.
 * Every edit goes to an InputStateSetter that is built over that state and remembered with it. The
 * clear control is offered only while the current text is non-empty.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Input

/** Row content of the kitchen sink controls holding a single text [Input]. */
internal object ControlsInputRow {

    // Strings
    private val strings: Array<String>

    /**
     * Reads a table of length-prefixed segments. Each pass decodes segmentLength chars that start
     * after position, using the current key, then reads the next length char. When the first part
     * runs out, the loop switches to the second part with its own key and starting length, and it
     * stops once that part is done.
     */
    init {
        val stringCount = 5
        // Each decoded segment advances index by one, so the two parts together must hold no more
        // than five segments.
        strings = Array(stringCount) { "" }
        var index = 0
        var encoded = ""
        var encodedLength = encoded.length
        var segmentLength = '\u000b'.code
        var key = 23
        var inSecondPart = false
        var position = -1

        // Each segment is prefixed by its length; the table is stored in two parts with their own keys
        while (true) {
            // A part with no content ends the loop before any segment is read.
            if (encoded.isEmpty()) break
            position++
            strings[index++] = decryptString(key, toCharBuffer(encoded.substring(position, position + segmentLength)))
            position += segmentLength
            if (position < encodedLength) {
                segmentLength = encoded[position].code
                continue
            }
            if (inSecondPart) {
                break
            }
            inSecondPart = true
            encoded = ""
            encodedLength = encoded.length
            segmentLength = '%'.code
            key = 30
            position = -1
        }
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        val inputState = remember { mutableStateOf("") }
        // Keying on inputState rebuilds the setter only if the state object itself changes, so the
        // same callback survives recompositions.
        val onValueChange = remember(inputState) { InputStateSetter(inputState) }
        Input(
            inputState.value,
            onValueChange = onValueChange,
            label = strings[2],
            hint = strings[4],
            isClearable = inputState.value.isNotEmpty(),
        )
    }

    /**
     * Only a single-char input is pre-masked with 41; longer inputs pass through unchanged.
     */
    private fun toCharBuffer(string: String): CharArray {
        val charBuffer = string.toCharArray()

        if (charBuffer.size < 2) {
            charBuffer[0] = (charBuffer[0].code xor 41).toChar()
        }

        return charBuffer
    }

    /**
     * XORs each char with a cycling 7-entry mask that is combined with index; for example, i = 8
     * picks the i % 7 = 1 entry, and 83 xor 23 gives 68. Interning lets equal results share one
     * instance.
     */
    private fun decryptString(index: Int, encryptedBytes: CharArray): String {
        for (i in encryptedBytes.indices) {
            var xorValue: Int = when (i % 7) {
                0 -> 9
                1 -> 83
                2 -> 85
                3 -> 19
                4 -> 95
                5 -> 127
                else -> 41
            }

            xorValue = xorValue xor index
            encryptedBytes[i] = (xorValue xor encryptedBytes[i].code).toChar()
        }
        return String(encryptedBytes).intern()
    }
}
