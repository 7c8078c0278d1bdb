/*
 * Declares a composition local that holds the viewport's pixel size; reading it with no provider
 * above runs the default factory, which throws with a message built once when this file's
 * properties are initialized.
 */
package components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize

val LocalViewportSize: ProvidableCompositionLocal<IntSize> =
	compositionLocalOf<IntSize> { error(viewportSizeErrorMessage) }

private val viewportSizeErrorMessage: String = decodeString(56, decodeChars(""))

// Undoes the character masking applied to the stored message.
private fun decodeChars(s: String): CharArray {
	val chars = s.toCharArray()
	if (chars.isEmpty()) return chars
	if (chars.size < 2) {
		chars[0] = (chars[0].code xor 0x26).toChar()
	}
	return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
	for (index in chars.indices) {
		val mask = when (index % 7) {
			0 -> 80
			1 -> 73
			2 -> 116
			3 -> 56
			4 -> 24
			5 -> 50
			else -> 38
		}
		// Each char is XORed with the key XOR a mask picked by index mod 7, so the mask pattern
		// repeats every seven characters.
		chars[index] = (chars[index].code xor (key xor mask)).toChar()
	}
	return String(chars).intern()
}
