/*
 * Renders a graphics-API dropdown with a warning caption below it. The selected value comes from
 * settings.internal.graphicsApi, and a new choice is sent to the settings manager. The caption
 * text is built once, when the companion is first used, by passing a constant through toKeyedChars
 * and then decodeString.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.DropdownItem
import jewel.Select
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.WARNING_TEXT_COLOR

internal class GraphicsApiSection(
    private val settings: SelfSettings,
    private val settingsManager: SettingsManager,
){
    private companion object {
        private val warningText = decodeString(72, toKeyedChars(""))
    }

    @Composable
    operator fun invoke(){
        // Each available API becomes an item labelled by its name. A pick is applied in a
        // coroutine on GlobalScope, so the update runs outside the composition and is not tied to
        // this section's lifetime.
        Select(
            getAvailableGraphicsApi().map { graphicsApi -> DropdownItem(graphicsApi.name, graphicsApi) },
            selectedValue = settings.internal.graphicsApi,
            onSelectedChange = { value ->
                GlobalScope.launch {
                    settingsManager.updateSettings(
                        GraphicsApiSelector(value)
                    )
                }
            }
        )
        Text(
            text = warningText,
            modifier = Modifier.absoluteOffset(
                x = 0.35.unit,
                y = (-0.25).unit
            ),
            color = WARNING_TEXT_COLOR.current(),
            style = MaterialTheme.typography.overline
        )
    }
}

// Prepares an encoded string constant for decoding: a single-character value is pre-masked.
private fun toKeyedChars(s: String): CharArray {
    // Empty input returns an empty array, so the index access below never runs on it.
    if (s.isEmpty()) return CharArray(0)
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7b).toChar()
    }
    return chars
}

// Decodes an encoded string constant by XOR-ing each character with the key and a rotating mask.
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Masks repeat every seven characters, so index 7 reuses the index-0 mask. Each character
        // is XORed with key xor mask, and XOR undoes itself when applied twice.
        val mask = when (index % 7) {
            0 -> 82
            1 -> 4
            2 -> 112
            3 -> 10
            4 -> 97
            5 -> 35
            else -> 123
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
