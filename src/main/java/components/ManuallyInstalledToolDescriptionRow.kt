/*
 * Shows a top-aligned column with a semibold subtitle, followed by the caller's description text.
 * The subtitle is the I18n translation of the first entry of a table that the companion builds
 * once at class load. To build it, each data segment is cut into chunks, and each chunk is
 * unmasked with that segment's key XORed against a seven-step cycle.
 */
package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import jewel.unit
import org.xnap.commons.i18n.I18n

class ManuallyInstalledToolDescriptionRow(
  private val i18n: I18n,
  private val descriptionText: String,
) {
    /**
     * The RowScope argument is not read; the column is simply emitted inside whatever row calls
     * it.
     */
    @Composable
    operator fun invoke(scope: RowScope) = Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
        Text(
          text = i18n.tr(strings[0]),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.subtitle1
        )

        Spacer(Modifier.height(0.5.unit))
        Text(descriptionText)
    }

    companion object {
      // Decoded in two segments: the first with key 81 and a first chunk of 12 chars,
      // the second with key 27 and a first chunk of 28 chars.
      private val strings: Array<String?> = run {
          val decoded = arrayOfNulls<String>(8)
          var count = 0
          // Each triple gives a segment's masked data, its key and its first chunk length; later
          // lengths come from the char that follows each chunk.
          for ((data, key, firstChunk) in listOf(Triple("", 81, 12), Triple("", 27, 28))) {
              var chunk = firstChunk
              var pos = -1
              // Empty data fills every slot from count onward with empty text and exits the loop,
              // so any later segment is never read.
              if (data.isEmpty()) { decoded.fill("", count); break }
              while (true) {
                  // The increment skips the length char. With a first chunk of 12, chars 0 to 11
                  // are read, pos reaches 12, data[12] gives the next length, and reading resumes
                  // at 13.
                  pos++
                  decoded[count++] = unmask(key, toMaskedChars(data.substring(pos, pos + chunk)))
                  pos += chunk
                  if (pos >= data.length) break
                  chunk = data[pos].code
              }
          }
          decoded
      }

      @JvmStatic
      private fun toMaskedChars(s: String): CharArray {
          val chars = s.toCharArray()
          // Only single-char chunks get this extra XOR before unmasking.
          if (chars.size < 2) {
              chars[0] = (chars[0].code xor 0x61).toChar()
          }
          return chars
      }

      @JvmStatic
      private fun unmask(key: Int, chars: CharArray): String {
          for (i in chars.indices) {
              // Char i is XORed with key xor k, and k repeats every seven positions.
              val k = when (i % 7) { 0 -> 45; 1 -> 9; 2 -> 82; 3 -> 116; 4 -> 91; 5 -> 115; else -> 97 }
              chars[i] = (chars[i].code xor (key xor k)).toChar()
          }
          return String(chars).intern()
      }
    }
}
