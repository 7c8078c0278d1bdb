/*
 * Builds a settings view whose link button, when clicked, reads the clipboard text from the OS
 * integration into remembered state, and the HTML view below renders that text. The button label
 * is computed once, when the file loads, by passing a char array from toMaskedChars through
 * unmask.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalOsIntegration
import components.layout.View
import compose.components.LinkButton
import compose.jewel.SimpleHtmlView
import jewel.unit

private val linkButtonText = unmask(46, toMaskedChars(""))

@Composable
fun TestWhatsNew() {
            // Assigning this state inside onClick triggers recomposition, so SimpleHtmlView shows
            // the new text.
            var whatsNewText by remember { mutableStateOf("") }
            val osIntegrationManager = LocalOsIntegration.current

            View {
                LinkButton(linkButtonText, onClick = {
                    whatsNewText = osIntegrationManager.fromClipboard
                })
                Spacer(Modifier.height(1.unit))
                SimpleHtmlView(whatsNewText)
            }
        }

// Single-character strings get an extra xor before unmasking
private fun toMaskedChars(s: String): CharArray {
    // Returning early keeps the chars[0] access below from failing on empty input.
    if (s.isEmpty()) return CharArray(0)
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x6b).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The per-position value repeats every seven characters, so index 8 uses 8 % 7 = 1, which
        // gives 89, and that is then xored with key.
        val mask = when (index % 7) {
            0 -> 75
            1 -> 89
            2 -> 86
            3 -> 83
            4 -> 126
            5 -> 105
            else -> 107
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance for equal strings.
    return String(chars).intern()
}
