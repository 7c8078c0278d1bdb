/*
 * Builds three composable menu anchors, each drawing a MoreIcon labelled with its own text. Each
 * text is computed once when the object initializes: a prepare function turns a string into a char
 * array, and a decode function XORs that array with a key and a per-position mask into a string.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon

object ToolMenuAnchors {
    /**
     * Each text uses its own key and its own matching prepare and decode pair; mixing pairs gives
     * a different string.
     */
    private val firstIconText = decodeFirstIconText(83, prepareFirstIconText(""))
    private val secondIconText = decodeSecondIconText(89, prepareSecondIconText(""))
    private val thirdIconText = decodeThirdIconText(50, prepareThirdIconText(""))

    /**
     * The lambdas read the texts only when composed, after the object's initialization has set
     * them.
     */
    internal val manuallyInstalledToolMenuAnchor: @Composable () -> Unit = {
        MoreIcon(firstIconText)
    }

    internal val onlineToolMenuAnchor: @Composable () -> Unit = {
        MoreIcon(secondIconText)
    }

    internal val installedToolMenuAnchor: @Composable () -> Unit = {
        MoreIcon(thirdIconText)
    }

    private fun prepareFirstIconText(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.isEmpty()) return chars
        // Only a one-character array has its character XORed; longer arrays pass through
        // unchanged, and the array is changed in place.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x21).toChar()
        }
        return chars
    }

    private fun decodeFirstIconText(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask repeats every seven positions, so index 9 uses the mask for index 2, which
            // is 58. Each character is XORed with key xor mask, so applying the same step again
            // restores the input.
            val mask = when (index % 7) {
                0 -> 40
                1 -> 19
                2 -> 58
                3 -> 82
                4 -> 6
                5 -> 112
                else -> 33
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // intern hands back the pooled copy, so equal results share one instance.
        return String(chars).intern()
    }

    private fun prepareSecondIconText(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.isEmpty()) return chars
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0xc).toChar()
        }
        return chars
    }

    private fun decodeSecondIconText(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 95
                1 -> 105
                2 -> 22
                3 -> 42
                4 -> 25
                5 -> 16
                else -> 12
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }

    private fun prepareThirdIconText(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.isEmpty()) return chars
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x76).toChar()
        }
        return chars
    }

    private fun decodeThirdIconText(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 54
                1 -> 109
                2 -> 20
                3 -> 84
                4 -> 52
                5 -> 118
                else -> 118
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
