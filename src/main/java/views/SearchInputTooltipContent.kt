/*
 * Shows a rich tooltip holding a translated message and a hotkey label in secondary styling, laid
 * out side by side in one row. The message text comes from i18n, using a key read from a string
 * table in a private companion object. That table is built once, when Symbols is first accessed,
 * by decoding two blocks of length-prefixed chunks into one list.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.jewel.RichTooltip
import compose.navigation.Hotkey
import jewel.unit
import org.xnap.commons.i18n.I18n

class SearchInputTooltipContent(private val i18n: I18n) {

	@Composable
	operator fun invoke() {
		RichTooltip {
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment = Alignment.Top
			) {
				Text(
					i18n.tr(
						Symbols.tooltipTextKey
					),
					modifier = Modifier
						.alignByBaseline()
						.padding(end = 1.unit)
				)
				SecondaryText(Hotkey.stringify(key = 27), Modifier.alignByBaseline())
			}
		}
	}

	companion object {
		private object Symbols {
			val decodedStrings: Array<String> = decodeTable()

			/**
			 * This reads index 4, so the decoded table must hold at least five entries.
			 */
			val tooltipTextKey: String
				get() = decodedStrings[4]

			private fun decodeTable(): Array<String> {
				val table = ArrayList<String>(8)
				// Two blocks of length-prefixed chunks, each XOR-decoded with its own key
				decodeBlock("", 17.toChar(), 3, table)
				decodeBlock("", 28.toChar(), 70, table)
				return table.toTypedArray()
			}

			private fun decodeBlock(data: String, firstLength: Char, key: Int, out: MutableList<String>) {
				var length = firstLength.code
				var index = 0
				// An empty block pads the list up to eight entries and returns without decoding
				// anything.
				if (data.isEmpty()) { repeat(8 - out.size) { out += "" }; return }
				while (true) {
					// Only the first chunk takes its length from firstLength; each later length is
					// read from data itself.
					out += decodeChunk(key, data.substring(index, index + length))
					index += length
					if (index >= data.length) break
					// The char following a chunk holds the next chunk's length
					length = data[index].code
					index++
				}
			}

			private fun decodeChunk(key: Int, chunk: String): String {
				val chars = chunk.toCharArray()
				if (chars.size < 2) {
					chars[0] = (chars[0].code xor 0x41).toChar()
				}
				for (i in chars.indices) {
					val mask = when (i % 7) {
						0 -> 92
						1 -> 73
						2 -> 37
						3 -> 78
						4 -> 71
						5 -> 42
						else -> 65
					}
					// Each char is XORed with the block key combined with a mask that repeats
					// every seven positions.
					chars[i] = (chars[i].code xor (key xor mask)).toChar()
				}
				// Interning makes equal decoded strings share one instance.
				return String(chars).intern()
			}
		}
	}
}
