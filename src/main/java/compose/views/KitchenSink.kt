/*
 * Builds a showcase screen of controls: KitchenSink passes kitchenSinkControls to View as its
 * content, and Controls stacks rows top to bottom in call order, each wrapped in Field. The
 * checkbox and link labels come from string arrays built once, when the file's top-level values
 * initialize, by decodeStrings. That function splits a length-prefixed string and XORs every
 * character with a key and a seven-entry cycle. A single remembered boolean backs both checkboxes,
 * and the navigator from LocalNavigator drives the link's click action.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import components.layout.View
import compose.components.Link
import compose.navigation.Navigator
import jewel.Checkbox
import jewel.unit
import navigation.LocalNavigator

// Each entry of the data string is prefixed by its length; the first length is passed in separately.
private fun decodeStrings(
    count: Int,
    data: String,
    firstLength: Int,
    key: Int,
    mask: Int,
    segments: IntArray,
): Array<String> {
    // Position starts at -1, so each loop step's increment skips the length character; for data
    // "abc" + char(3) + "def" with firstLength 3, the entries are indices 0 to 2 and 4 to 6.
    val strings = arrayOfNulls<String>(count)
    var index = 0
    var length = firstLength
    var position = -1
    // With empty data nothing is decoded and count empty strings are returned.
    if (data.isEmpty()) return Array(count) { "" }
    while (true) {
        position++
        strings[index++] = decodeString(key, segments, data.toMaskedChars(
            position,
            position + length,
            mask
        ))
        position += length
        // After an entry, the character at the new position holds the next entry's length.
        if (position >= data.length) break
        length = data[position].code
    }
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

/**
 * The substring gives a fresh array, so decodeString's in-place XOR never touches data.
 */
private fun String.toMaskedChars(start: Int, end: Int, mask: Int): CharArray =
    substring(start, end).toCharArray().also {
        if (it.size < 2) it[0] = (it[0].code xor mask).toChar() // single-character strings carry an extra mask
    }

private fun decodeString(key: Int, segments: IntArray, chars: CharArray): String {
    for (i in chars.indices) {
        // The segment index wraps every seven characters, so indices 0 and 7 use the same segment.
        chars[i] = (chars[i].code xor (key xor segments[i % 7])).toChar() // key combined with a 7-step cycle
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars)
        .intern()
}

private val checkboxStrings: Array<String> =
    decodeStrings(3, "", 8, 120, 0xc, intArrayOf(68, 5, 81, 58, 94, 73, 12))

private val disabledCheckboxStrings: Array<String> =
    decodeStrings(2, "", 17, 32, 0x71, intArrayOf(102, 92, 34, 83, 62, 9, 113))

private val linkStrings: Array<String> =
    decodeStrings(2, "", 23, 26, 0x41, intArrayOf(1, 87, 2, 48, 67, 54, 65))

@Composable
fun KitchenSink() = View(content = kitchenSinkControls)

/**
 * Each row fills the width, aligns children to the top and gets vertical padding.
 */
@Composable
private fun Field(
    padding: Dp = 1.unit,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .padding(vertical = padding)
            .fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) { content() }
}

@Composable
fun Controls() {

    Field { kitchenSinkButton() }

    Field { EnabledPrimaryButton.content(this) }

    Field {
        KitchenSinkLinkButton.content(this)
    }

    Field {
        KitchenSinkLabel(this)
    }

    Field {
        with(IconButtonGrid) { invoke() }
    }

    Field { PrimaryActionButton() }

    Field { DisabledLinkButton.content(this) }

    Field {
        LinkButtonWithAction(this)
    }

    Field { DisabledActionButton(this) }

    Field { ActionLink(this) }

    Field { DisabledActionLink(this) }

    Field { kitchenSinkLink() }

    Field { PrimaryButton(this) }

    Field { DisabledPrimaryButton(this) }

    Field { DefaultButton(this) }

    Field { DisabledButton(this) }

    Field { ProgressIndicators(this) }

    Field { with(TabSwitchRow()) { RenderRow() } }

    Field { RadioGroupRow(this) }

    Field { with(ThemeToggleRow()) { RenderRow() } }

    // The state survives recomposition; only the first checkbox writes it.
    val checkboxState = remember { mutableStateOf(false) }
    Field {
        Checkbox(checkboxStrings[0], checkboxState.value, { checkboxState.value = it })
    }

    Field {
        // With enabled false and a no-op handler, this checkbox only mirrors the first one's
        // value.
        Checkbox(disabledCheckboxStrings[0], checkboxState.value, { }, enabled = false)
    }

    Field { kitchenSinkToggles() }

    Field {
        ControlsSelectRowContent()
    }

    Field { with(GhostTextInputRow) { invoke() } }

    Field { ControlsInputRow(this) }

    Field { DisabledInput() }

    Field { ReadOnlyInput() }

    Field { EnabledButton.content(this) }

    Field { SecondEnabledButton.content(this) }

    // The navigator is read during composition and captured by the click action.
    val navigator: Navigator = LocalNavigator.current
    Field {
        Link(linkStrings[0], onClick = ControlsNavigateAction(navigator))
    }

    Field {
        ControlsRowContent(this)
    }
}
