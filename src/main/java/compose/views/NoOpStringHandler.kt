/*
 * Provides a (String) -> Unit callback that ignores its argument, for callers that need a
 * selection handler but no reaction to it. Its initializer runs the private helpers once, when the
 * object is first accessed.
 */
package compose.views

internal object NoOpStringHandler : (String) -> Unit {
    private val parameterName: String

    init {
        val currentString = StringBuilder()

        currentString.append(toCharBuffer(""))
        parameterName = decryptString(62, currentString.toString().toCharArray())
    }

    override fun invoke(selectedValue: String) {
        // No-op
    }

    private fun toCharBuffer(string: String): CharArray {
        // An empty input returns an empty array, so the single-char masking below never reads a
        // missing index.
        if (string.isEmpty()) return CharArray(0)
        val charBuffer = string.toCharArray()

        if (charBuffer.size < 2) {
            charBuffer[0] = (charBuffer[0].code xor 97).toChar()
        }

        return charBuffer
    }

    /**
     * Each char is XORed with the mask entry for i % 7, combined with index; for example, i = 7
     * wraps back to the 85 entry.
     */
    private fun decryptString(index: Int, encryptedBytes: CharArray): String {
        for (i in encryptedBytes.indices) {
            var xorValue: Int = when (i % 7) {
                0 -> 85
                1 -> 3
                2 -> 60
                3 -> 10
                4 -> 120
                5 -> 17
                else -> 97
            }

            xorValue = xorValue xor index
            encryptedBytes[i] = (xorValue xor encryptedBytes[i].code).toChar()
        }
        return String(encryptedBytes).intern()
    }
}
