/*
 * Renders a column holding a text input and a line of secondary text that repeats what was typed,
 * with labels taken from a table of decoded strings. When the object is first initialised, the
 * table is built by walking two packed segments, each with its own first length and key. The
 * composable keeps the typed text in remembered state, which the input writes through setInput and
 * the text reads through currentInput.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.unit

@Suppress("FunctionName")
internal object GhostTextInputRow {

    // Two length-prefixed segments, each XOR-decoded with its own key; the first entry's length is given.
    private val strings: Array<String> = buildList {
        for ((segment, firstLength, key) in listOf(Triple("", 28, 45), Triple("", 11, 105))) {
            var length = firstLength
            var start = 0
            // An empty segment pads the list to nine empty strings and leaves the for loop, so
            // indices 1, 4, 6 and 8 read below stay in range.
            if (segment.isEmpty()) { while (size < 9) add(""); break }
            while (true) {
                add(decode(key, prepareChars(segment.substring(start, start + length))))
                start += length
                if (start >= segment.length) break
                // Example: with first length 28 the first string is chars 0 to 27. Char 28 gives
                // the next length, and start++ moves past it to 29.
                length = segment[start].code
                start++
            }
        }
    }.toTypedArray()

    @Composable
    fun RowScope.invoke() {
        // The remembered state keeps the typed text across recompositions, starting from an empty
        // string.
        val state = remember {  mutableStateOf("") }
        Column(

            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Input(
                value = state.currentInput(),
                onValueChange = remember(state) { { state.setInput(it) } },
                ghostText = strings[8],
                label = strings[1],
            )

            Spacer(
                Modifier.height(
                    0.75.unit
                )
            )

            SecondaryText(
                text = strings[6] + state.currentInput().ifEmpty { strings[4] }
            )


        }
    }

    private fun MutableState<String>.currentInput() = value
    private fun MutableState<String>.setInput(newInput: String) { value = newInput }

    private fun prepareChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            // Only single-char pieces are XORed with 0x20 before decode.
            chars[0] = (chars[0].code xor 0x20).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 71
                1 -> 34
                2 -> 16
                3 -> 88
                4 -> 64
                5 -> 1
                else -> 32
            }
            // The mask comes from index mod 7 and is combined with the segment's key, such as 45
            // for the first segment.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
