package components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import compose.components.MoreIcon

object `ComposableSingletons$ProjectsListKt` {
    private val moreIconText = decodeMoreIconText(16, prepareMoreIconText(""))

    internal val lambda_1: @Composable (Boolean) -> Unit = { _: Boolean ->
        TabRowDefaults.Divider()
    }

    internal val lambda_2: @Composable () -> Unit = {
        MoreIcon(moreIconText)
    }

    private fun prepareMoreIconText(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x12).toChar()
        }
        return chars
    }

    private fun decodeMoreIconText(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 17
                1 -> 5
                2 -> 86
                3 -> 80
                4 -> 106
                5 -> 49
                else -> 18
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
