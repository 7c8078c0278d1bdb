/*
 * Provides a composable warning icon, sized 2.25 units and tinted with the current warning text
 * colour, whose accessibility description is decoded from a string when the object initializes.
 */
package views

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.warning

import unnamed.WARNING_TEXT_COLOR

internal object AuthenticationWarningIcon {
    internal val content: @Composable () -> Unit = {
        Icon(Icon.warning, contentDescription,
            Modifier.size(2.25.unit), WARNING_TEXT_COLOR.current())
    }

    private val contentDescription = decryptString(56, toXorChars(""))

    private fun toXorChars(s: String): CharArray {
        val array = s.toCharArray()
        // Returning early here means the first-character access below only runs on non-empty
        // arrays.
        if (array.isEmpty()) return array
        if (array.size < 2) {
            array[0] = (array[0].code xor 46).toChar()
        }
        return array
    }

    private fun decryptString(i: Int, array: CharArray): String {
        for ((index, value) in array.withIndex()) {
            // The key repeats every seven characters: index 9 gives 9 % 7 = 2, so that character
            // is XORed with i and 26.
            val k = when (index % 7) {
                0 -> 4
                1 -> 11
                2 -> 26
                3 -> 78
                4 -> 14
                5 -> 26
                else -> 46
            }
            array[index] = (i xor value.code xor k).toChar()
        }
        return String(array).intern()
    }
}
