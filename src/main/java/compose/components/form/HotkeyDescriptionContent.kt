package compose.components.form

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

private class HotkeyDescriptionContent(
    private val i18n: I18n,
    private val state: MutableState<String>,
    private val onValueChange: (String) -> Unit,
    private val dirty: Int,
) {
    companion object {
        private val encodedStrings = run {
            val decodedStrings = Array(4) { "" }
            var count = 0

            // Two packed segments; each holds chunks whose length is given by the char before them
            for ((packed, key, firstLength) in listOf(Triple("", 104, 6), Triple("", 62, 39))) {
                var length = firstLength
                var start = 0
                while (true) {
                    decodedStrings[count++] = decode(key, packed.substring(start, start + length))
                    start += length
                    if (start >= packed.length) {
                        break
                    }
                    length = packed[start].code
                    start++
                }
            }

            return@run decodedStrings
        }

        private fun decode(key: Int, text: String): String {
            val res: CharArray = text.toCharArray()
            if (res.size < 2) {
                res[0] = (res[0].code.xor(85)).toChar()
            }
            res.forEachIndexed { index: Int, chr: Char ->
                res[index] = (chr.code.xor(key xor when (index % 7) {
                    0 -> 102
                    1 -> 20
                    2 -> 31
                    3 -> 73
                    4 -> 20
                    5 -> 9
                    else -> 85
                })).toChar()
            }
            return String(res).intern()
        }
    }

    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        DescriptionEntry {
            LinkButton(i18n.tr(encodedStrings[0]), {
                setHotkeyValue(state, "")
                onValueChange("")
            })
        }
    }
}
