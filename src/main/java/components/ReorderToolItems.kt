/*
 * Passes a reordered list of tool keys to the application manager together with an entry from a
 * string table decoded once at load. Decoding cuts a packed string into length-prefixed chunks,
 * then XORs each char with a mask chosen by its position.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

// Obfuscated string table, unpacked once when the file class loads
private val reorderStrings: Array<String?> = unpackReorderStrings()

suspend fun reorderToolItems(applicationManager: ApplicationManager, toolKeys: List<ApplicationIdAndChannel>) {
    applicationManager.reorderTools(toolKeys, reorderStrings[1]!!)
}

private fun unpackReorderStrings(): Array<String?> {
    val table = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    if (packed.isEmpty()) return Array(2) { "" }
    val length = packed.length
    // The first chunk is 47 chars; each later length is the char after a chunk, which start++ then
    // skips, so chunk one spans 0..46, its length sits at 47, chunk two starts at 48.
    var chunkLength = '/'.code
    var start = -1
    while (true) {
        start++
        table[count++] = unscrambleReorderString(16, toReorderChars(packed.substring(start, start + chunkLength)))
        start += chunkLength
        if (start >= length) {
            break
        }
        chunkLength = packed[start].code
    }
    return table
}

private fun toReorderChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-char chunk gets an extra XOR with 0x5c first.
        chars[0] = (chars[0].code xor 0x5c).toChar()
    }
    return chars
}

private fun unscrambleReorderString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 chars; with key 16, index 8 uses 16 xor 74 = 90.
        val mask = when (index % 7) {
            0 -> 22
            1 -> 74
            2 -> 39
            3 -> 57
            4 -> 125
            5 -> 24
            else -> 92
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
