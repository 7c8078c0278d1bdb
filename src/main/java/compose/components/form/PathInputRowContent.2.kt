package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.getUnit
import org.xnap.commons.i18n.I18n

internal class PathInputRowContent(
    private val i18n: I18n,
    private val onValueChange: (String) -> Unit,
    private val pathState: MutableState<String>,
    private val dirty: Int,
    private val path: String
) {
    @Composable
    fun RowScope.invoke() {
        val screens = activeScreens()
        val firstLabel: String = i18n.tr(strings[0])
        Button(
            firstLabel,
            remember(onValueChange, pathState) { PathInputFirstClick(onValueChange, pathState) },
            primary = true
        )
        Spacer(modifier = Modifier.width(getUnit(1)))
        val secondLabel: String = i18n.tr(strings[6])
        Button(
            secondLabel,
            remember(pathState, path) { PathInputSecondClick(path, pathState) }
        )
        // Without any screens the rest of the group is skipped.
        if (screens == null) {
            currentComposer.skipToGroupEnd()
        }
    }

    companion object {
        private val strings: Array<String>

        // Decodes the packed string table in two passes.
        init {
            val decoded = arrayOfNulls<String>(7)
            var count = 0
            var source = ""
            var length = source.length
            var chunk = 5
            var index = -1
            outer@ while (true) {
                var key = 111
                index++
                var part = source.substring(index, index + chunk)
                var stage = -1
                while (true) {
                    val value = decode(key, toXorCharArray(part))
                    if (stage == 0) {
                        decoded[count++] = value
                        index += chunk
                        if (index < length) {
                            chunk = source[index].code
                        } else {
                            break@outer
                        }
                    } else {
                        decoded[count++] = value
                        index += chunk
                        if (index < length) {
                            chunk = source[index].code
                            continue@outer
                        }
                        source = ""
                        length = source.length
                        chunk = 11
                        index = -1
                    }
                    key = 99
                    index++
                    part = source.substring(index, index + chunk)
                    stage = 0
                }
            }
            @Suppress("UNCHECKED_CAST")
            strings = decoded as Array<String>
        }

        private fun toXorCharArray(string: String): CharArray {
            val charArray = string.toCharArray()
            if (charArray.size < 2) {
                charArray[0] = (charArray[0].code xor 0x33).toChar()
            }
            return charArray
        }

        private fun decode(mod: Int, xorCharArray: CharArray): String {
            val possibleSizeForClustering = 7
            var charArray = 0
            val length = xorCharArray.size
            while (length > charArray) {
                val key = when (charArray % possibleSizeForClustering) {
                    0 -> 110
                    1 -> 111
                    2 -> 80
                    3 -> 36
                    4 -> 107
                    5 -> 105
                    else -> 51
                }
                val write = mod.xor(key)
                val value = xorCharArray[charArray]
                xorCharArray[charArray] = (value.code xor write).toChar()
                ++charArray
            }
            return String(xorCharArray).intern()
        }
    }
}
