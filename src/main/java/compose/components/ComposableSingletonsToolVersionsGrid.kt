package compose.components

import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.getUnit
import jewel.icons.Icon as Icons
import jewel.icons.icon.more

private val contentDescription = decode(5, toKeyedChars(""))

internal val moreMenuIcon: @Composable () -> Unit = {
    Icon(
        Icons.more,
        contentDescription,
        getUnit(2),
        MENU_IMAGE_BOX_SIZE
    )
}

private fun toKeyedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x61).toChar()
    }
    return chars
}

// XOR-decodes the stored text with a rotating seven-value key.
private fun decode(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 25
            1 -> 53
            2 -> 4
            3 -> 64
            4 -> 60
            5 -> 87
            else -> 97
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
