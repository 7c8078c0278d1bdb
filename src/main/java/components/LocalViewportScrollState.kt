/*
 * Declares a composition local that holds the viewport's scroll state; reading it with no provider
 * above runs the default factory, which throws with a message built once when this file's
 * properties are initialized.
 */
package components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> =
	compositionLocalOf<ScrollState> { error(scrollStateErrorMessage) }

private val scrollStateErrorMessage: String = decodeString(50, decodeChars(""))

// Undoes the character masking applied to the stored message.
private fun decodeChars(s: String): CharArray {
	val chars = s.toCharArray()
	if (chars.isEmpty()) return chars
	if (chars.size < 2) {
		chars[0] = (chars[0].code xor 0x63).toChar()
	}
	return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
	for (index in chars.indices) {
		val mask = when (index % 7) {
			0 -> 68
			1 -> 39
			2 -> 115
			3 -> 47
			4 -> 41
			5 -> 32
			else -> 99
		}
		// Each char is XORed with the key XOR a mask picked by index mod 7, so the mask pattern
		// repeats every seven characters.
		chars[index] = (chars[index].code xor (key xor mask)).toChar()
	}
	return String(chars).intern()
}
