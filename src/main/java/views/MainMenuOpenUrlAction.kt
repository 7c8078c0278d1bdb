/*
 * Opens a fixed URL through the OS integration manager. It takes the URL from a string table that
 * the companion builds once at class load by splitting and XOR-unmasking a packed string.
 */
package views

import com.jetbrains.toolbox.OSIntegrationManager

import kotlinx.coroutines.CoroutineScope

internal class MainMenuOpenUrlAction(private val uriHandler: OSIntegrationManager) {
	suspend operator fun invoke(scope: CoroutineScope) {
		this.uriHandler.openUrl(strings[1]!!)
	}

	companion object {
		private val strings: Array<String?>

		// Unpacks the encoded strings; each chunk's length is stored in the char before it
		init {
			val decoded = arrayOfNulls<String>(2)
			var count = 0
			val packed = ""
			if (packed.isEmpty()) decoded.fill("")
			val packedLength = "".length
			var chunkLength = '/'.code
			// Starts at -1 so the loop's increment skips each chunk's length char.
			var offset = -1
			while (packed.isNotEmpty()) {
				offset++
				decoded[count++] = decode(46, unmask(packed.substring(offset, offset + chunkLength)))
				offset += chunkLength
				if (offset >= packedLength) {
					break
				}
				chunkLength = packed[offset].code
			}
			strings = decoded
		}

		private fun unmask(chunk: String): CharArray {
			val chars = chunk.toCharArray()
			if (chars.size < 2) {
				chars[0] = (chars[0].code xor 0x76).toChar()
			}
			return chars
		}

		private fun decode(key: Int, chars: CharArray): String {
			for (index in chars.indices) {
				// Masks repeat every seven chars: index 9 gives 9 % 7 = 2, which is mask 44, so
				// with key 46 that char is XORed with 2.
				val mask = when (index % 7) {
					0 -> 52
					1 -> 67
					2 -> 44
					3 -> 5
					4 -> 125
					5 -> 14
					else -> 118
				}
				chars[index] = (chars[index].code xor (key xor mask)).toChar()
			}
			return String(chars).intern()
		}
	}
}
