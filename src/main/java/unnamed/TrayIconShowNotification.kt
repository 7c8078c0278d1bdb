/*
 * Shows tray-icon balloon messages whose caption comes from a string table decoded once, when the
 * companion object initializes. The init block cuts the table into chunks, and decryptString XORs
 * each chunk's characters with a key and a seven-step cycle.
 */
package unnamed

import java.awt.TrayIcon

internal class TrayIconShowNotification(private val trayIcon: TrayIcon) {

    suspend operator fun invoke(body: String) {
        // The body is shown as given, under the first decoded string, with no message-type icon.
        trayIcon.displayMessage(decodedStrings[0], body, TrayIcon.MessageType.NONE)
    }

    companion object {

        private val decodedStrings: Array<String>

        init {
            // Splits the packed table into length-prefixed chunks and decodes each one
            val strings = Array(2) { "" }
            var index = 0
            val encoded = ""
            val encodedLength = "".length
            // First chunk length; each later length is read from the character right after the
            // previous chunk, which the next pass skips.
            var chunkLength = 17
            var position = -1
            while (encoded.isNotEmpty()) {
                position = position + 1
                val decryptedString = decryptString(29, toXorChars(encoded.substring(position, position + chunkLength)))
                strings[index++] = decryptedString
                position += chunkLength
                if (position >= encodedLength) break
                else chunkLength = encoded[position].toInt()
            }
            decodedStrings = strings
        }

        private fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].toInt() xor 49).toChar()
            }
            return chars
        }

        private fun decryptString(i1: Int, chars: CharArray): String {
            var i = 0
            val length = chars.size
            while (length > i) {
                // The key cycles by index, so index 8 uses 8 % 7 = 1 and is XORed with i1 and 32.
                chars[i] = (i1 xor chars[i].toInt() xor when (i % 7) {
                    0 -> 58
                    1 -> 32
                    2 -> 65
                    3 -> 46
                    4 -> 39
                    5 -> 23
                    else -> 49
                }).toChar()
                i++
            }
            return String(chars).intern()
        }
    }
}
