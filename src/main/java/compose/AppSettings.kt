package compose

import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.datamodel.SelfSettings

val AppSettings = compositionLocalOf<SelfSettings> {
    error(errorMessage)
}

private val errorMessage = decodeString(26, maskChars(""))

// XOR-decodes a stored string literal
private fun maskChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x70).toChar()
    }
    return chars
}

private fun decodeString(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 58
            1 -> 50
            2 -> 60
            3 -> 101
            4 -> 61
            5 -> 118
            else -> 112
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
