/*
 * Activates an entry's application on its channel, passing along the feed item of a ToolOpenItem
 * found among the entry's custom items under a key decoded at load time from chunked, XOR-masked
 * text.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem

// Encoded data is split into chunks; each chunk's length is stored in the char that precedes it.
private val decodedStrings = run {
    val encoded = ""
    val strings = arrayOfNulls<String>(2)
    if (encoded.isEmpty()) return@run Array<String?>(2) { "" }
    var stringIndex = 0
    // The first chunk length is fixed, and each later one is read from the char just after the
    // previous chunk, which the next pre-increment of position then skips.
    var chunkLength = 0x12
    var position = -1
    while (true) {
        position++
        strings[stringIndex++] = xorDecode(59, flipSingleChar(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= encoded.length) {
            break
        }
        chunkLength = encoded[position].code
    }
    strings
}

suspend fun activateEntry(manager: ApplicationManager, entry: ApplicationManagerModelLocalEntryModel) {
    val type = entry.feedItem.applicationType
    val channelId = entry.channelId
    // A missing key yields null, so activation goes ahead with a null feed item.
    val item = entry.customItems[decodedStrings[0]] as ToolOpenItem?
    val feedItem = item?.feedItem
    manager.activateApplication(type, channelId, feedItem)
}

private fun flipSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x59).toChar()
    }
    return chars
}

private fun xorDecode(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Masks repeat every seven chars, and each char is XORed with the seed XOR its mask.
        val mask = when (index % 7) {
            0 -> 110
            1 -> 14
            2 -> 118
            3 -> 19
            4 -> 78
            5 -> 89
            else -> 89
        }
        chars[index] = (chars[index].code xor (seed xor mask)).toChar()
    }
    return String(chars).intern()
}
