/*
 * Shows one Text holding the I18n translation of the first entry of a companion table, which is
 * built once at class load. The masked data is cut into chunks: the first is 10 chars, and each
 * later chunk is preceded by a char whose code is its length. Each chunk is unmasked with key 81
 * XORed against a seven-value cycle.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

class ManuallyInstalledToolUninstallText(
  private val i18n: I18n
){@Composable

operator fun invoke() {
  Text(
    text = i18n.tr(strings[0])
  )
}

  companion object {
    // Decoded with key 81 and a first chunk of 10 chars.
    private val strings: Array<String?> = run {
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        // With no data, both entries are empty text and decoding is skipped.
        if (data.isEmpty()) return@run Array<String?>(2) { "" }
        var chunk = 10
        var pos = -1
        while (true) {
            pos++
            decoded[count++] = unmask(81, toMaskedChars(data.substring(pos, pos + chunk)))
            pos += chunk
            if (pos >= data.length) break
            chunk = data[pos].code
        }
        decoded
    }

    @JvmStatic
    private fun toMaskedChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only single-char chunks get this extra XOR with 0x62.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x62).toChar()
        }
        return chars
    }

    @JvmStatic
    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val k = when (i % 7) { 0 -> 72; 1 -> 114; 2 -> 38; 3 -> 113; 4 -> 123; 5 -> 50; else -> 98 }
            chars[i] = (chars[i].code xor (key xor k)).toChar()
        }
        // Interning lets equal decoded texts share one instance.
        return String(chars).intern()
    }
  }
 }
