package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.unit

internal object ControlsRowContent {
    @Composable
    operator fun invoke(scope: RowScope) {
        val state = remember { mutableStateOf("") }
        Column {
            Input(
                state.value,
                onValueChange = remember(state) { ControlsRowTextChanged(state) },
                label = strings[0],
                placeholder = strings[3],
            )
            Spacer(Modifier.height(0.75.unit))
            // Falls back to a fixed text while nothing has been typed yet.
            SecondaryText(strings[8] + state.value.ifEmpty { strings[4] })
        }
    }

    // Texts are stored encoded as two length-prefixed segments and decoded on first use.
    private val strings: List<String> = decodeStrings()

    private fun decodeStrings(): List<String> {
        val decoded = ArrayList<String>(12)
        decodeSegment("", 14, 17, decoded)
        decodeSegment("", 33, 56, decoded)
        return decoded
    }

    private fun decodeSegment(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
        var chunkLength = firstLength
        var index = -1
        if (data.isEmpty()) { while (out.size < 12) out.add(""); return }
        while (true) {
            index++
            out.add(decode(key, prepare(data.substring(index, index + chunkLength))))
            index += chunkLength
            if (index >= data.length) {
                return
            }
            chunkLength = data[index].code
        }
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x5d).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 79
                1 -> 19
                2 -> 27
                3 -> 58
                4 -> 71
                5 -> 10
                else -> 93
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
