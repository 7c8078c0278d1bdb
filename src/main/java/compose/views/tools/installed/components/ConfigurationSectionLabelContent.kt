/*
 * Supplies the label for a configuration section row, showing the translation of the third decoded
 * string. That string comes from a table that decodeStrings splits into length-prefixed entries,
 * XOR-decoding each character against a key and a repeating seven-value key table.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Label

import org.xnap.commons.i18n.I18n

internal fun ConfigurationSectionLabelContent(i18n: I18n): @Composable RowScope.() -> Unit = {
  Label(
    i18n.tr(strings[2]),
  )
}

private val strings: Array<String> =
  decodeStrings("", 3, '\''.code, 95, 0xb, intArrayOf(99, 20, 88, 95, 30, 74, 11))

/**
 * Splits [packed] into encoded entries, each prefixed by its length (the first
 * length is passed in), and decodes every entry.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(
  packed: String,
  count: Int,
  firstLength: Int,
  key: Int,
  singleCharMask: Int,
  keys: IntArray,
): Array<String> {
  val result = arrayOfNulls<String>(count)
  var index = 0
  var length = firstLength
  var start = -1
  if (packed.isEmpty()) return Array(count) { "" }
  while (true) {
    start++
    result[index++] = decode(key, keys, toChars(packed.substring(start, start + length), singleCharMask))
    start += length
    if (start >= packed.length) {
      break
    }
    // The length character itself is skipped by start++ on the next pass, so entries never include
    // it.
    length = packed[start].code
  }
  return result as Array<String>
}

private fun toChars(value: String, singleCharMask: Int): CharArray {
  val chars = value.toCharArray()
  if (chars.size < 2) {
    // A one-character entry is first XORed with singleCharMask before the general decode step.
    chars[0] = (chars[0].code xor singleCharMask).toChar()
  }
  return chars
}

private fun decode(key: Int, keys: IntArray, chars: CharArray): String {
  // Character i uses key xor keys[i % 7], so positions 0 and 7 share the same mask.
  for (i in chars.indices) {
    chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
  }
  return String(chars).intern()
}
