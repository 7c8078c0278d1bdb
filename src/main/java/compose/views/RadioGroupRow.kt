/*
 * Shows a three-option radio group whose labels and values come from a nine-slot string table
 * decoded in init. The loop reads two packed blocks in turn, each with its own first-chunk length
 * and key. prepare turns each chunk into chars, and decode XORs them. invoke builds the options
 * from that table and keeps the selection in remembered state.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import jewel.RadioButtonGroup
import jewel.RadioItem

import unnamed.WARNING_TEXT_COLOR

object RadioGroupRow {
  private val strings: Array<String>

  init {
    // Pre-filled with empty strings, so any slot no chunk reaches reads as empty rather than null.
    val result = Array<String>(9) {""}
    var index = 0
    var source = ""
    var length = source.length
    var chunkLength = 33
    var pos = -1
    // Key for the first block; it is switched when the second block starts.
    var key = 6
    // False while reading the first block. Once it is set, the end of the current block ends the
    // loop.
    var lastPart = false

    // Two encoded blocks; after each chunk, the next char gives the next chunk's length.
    while (true) {
        // An empty block ends the loop at once, leaving the remaining slots as pre-filled.
        if (source.isEmpty()) break
      pos++
      result[index++] = decode(key, prepare(source.substring(pos, pos + chunkLength)))
      pos += chunkLength
      // More input remains, so the char at pos gives the next chunk length. With a first length of
      // 33, source[33] holds it and pos++ moves the next slice to start at 34.
      if (pos < length) {
        chunkLength = source[pos].code
        continue
      }
      if (lastPart) break
      // End of the first block: switch source to the second block and reset length, chunk length,
      // position and key.
      lastPart = true
      source = ""
      length = source.length
      chunkLength = 15
      pos = -1
      key = 105
    }

    strings = result
  }

  private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 12).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 126
        1 -> 65
        2 -> 4
        3 -> 67
        4 -> 50
        5 -> 77
        else -> 12
      }
      // Each char is XORed with key xor a mask picked by i % 7; i = 7 reuses the first mask.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }

  @Composable
  operator fun invoke(scope: RowScope): Unit {
    scope.apply {

      // The options use table entries 2, 4, 5, 6, 7 and 8, and every description is an empty
      // string.
      val options = listOf(
          RadioItem(strings[6], description = "", value = strings[5]),
          RadioItem(strings[4], description = "", value = strings[2], descriptionColor = WARNING_TEXT_COLOR.current()),
          RadioItem(strings[7], description = "", value = strings[8], enabled = true)
      )

      // Starts on the first option's value. remember keeps the choice across recompositions, and
      // the group's callback writes each pick back.
      val selectedOption = remember { mutableStateOf(options[0].value) }
      RadioButtonGroup(options, selectedOption.value) {
        selectedOption.value = it
      }
    }
  }
}
