/*
 * Turns a MutableState<String> into a (String) -> Unit callback: each call writes the given value
 * into that state, so Compose code reading the state sees the update. The instance holds only the
 * state reference, so one setter can serve any number of calls.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SelectedValueSetter(
    private val selectedValueState: MutableState<String>,
) : (String) -> Unit {

    private val parameterName: String

    init {
        val currentString = StringBuilder()

        currentString.append(toCharBuffer(""))
        parameterName = decryptString(1, currentString.toString().toCharArray())
    }


    /**
     * The value is stored as-is, with no checks, and an empty string is accepted.
     */
    override fun invoke(selectedValue: String) {
        selectedValueState.value = selectedValue
    }

    private fun toCharBuffer(string: String): CharArray {
        // An early return for empty input keeps the charBuffer[0] access below from running on an
        // empty array.
        if (string.isEmpty()) return CharArray(0)
        val charBuffer = string.toCharArray()

        if (charBuffer.size < 2) {
            charBuffer[0] = (charBuffer[0].code xor 79).toChar()
        }

        return charBuffer
    }

    /**
     * Each char is XORed with the mask entry for i % 7, combined with index; with index 1,
     * position 0 uses 8 xor 1 = 9.
     */
    private fun decryptString(index: Int, encryptedBytes: CharArray): String {
        for (i in encryptedBytes.indices) {
            var xorValue: Int = when (i % 7) {
                0 -> 8
                1 -> 118
                2 -> 122
                3 -> 109
                4 -> 29
                5 -> 22
                else -> 79
            }

            xorValue = xorValue xor index
            encryptedBytes[i] = (xorValue xor encryptedBytes[i].code).toChar()
        }
        return String(encryptedBytes).intern()
    }
}
