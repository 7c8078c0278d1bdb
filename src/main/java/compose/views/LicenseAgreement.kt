/*
 * Shows a tool's license agreement as HTML above a footer holding an agreement checkbox, an accept
 * button and a back button. The accept button is enabled only while the checkbox is ticked.
 * Clicking it passes the agreement, navigator, manager and item to AcceptAndInstallAction. The
 * footer labels are read by index from FooterStrings, which builds its table once on first use.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import components.layout.ViewBody
import components.layout.ViewFooter
import compose.jewel.SimpleHtmlView
import jewel.Button
import jewel.Checkbox
import jewel.unit
import navigation.LocalNavigator
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

@Composable
fun LicenseAgreement(
    item: ToolAndItem
) {
    // These composition locals are read once per composition and handed to the click actions
    // below.
    val navigator = LocalNavigator.current
    val manager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    Column {
        // The agreement may be null; the safe call and orEmpty let the view still render its HTML
        // block instead of failing.
        val agreement = item.item.licenseAgreement
        // Weight 1f gives the body all the height the footer leaves free, which keeps the footer
        // at the bottom of the Column.
        ViewBody(
            paddingValues = PaddingValues(APP_HORIZONTAL_PADDING, 0.dp),
            modifier = Modifier.weight(1f),
        ) {
            SimpleHtmlView(
                html = agreement?.fullHtml.orEmpty(),
                modifier = Modifier.padding(top = APP_VERTICAL_PADDING),
            )
        }

        ViewFooter(
            modifier = Modifier.padding(
                PaddingValues(
                    APP_HORIZONTAL_PADDING,
                    APP_VERTICAL_PADDING,
                    end = 0.dp,
                    APP_VERTICAL_PADDING
                )
            )
        ) {
            Column {
                // The remember call keeps the tick across recompositions, and it starts unchecked
                // whenever this footer enters composition.
                val agreedCheckbox = remember { mutableStateOf(false) }
                Row(modifier = Modifier.padding(bottom = 1.unit)) {
                    Checkbox(
                        checked = agreedCheckbox.value,
                        onCheckedChange = AgreeToggleHandler(agreedCheckbox),
                        text = i18n.tr(FooterStrings.table[12]),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                Row {
                    // The button's enabled flag reads the same state the checkbox writes, so
                    // ticking the box enables this button.
                    Button(
                        i18n.tra(FooterStrings.table[16], FooterStrings.table[2] to item.tool.name),
                        enabled = agreedCheckbox.value,
                        primary = true,
                        onClick = AcceptAndInstallAction(agreement, navigator, manager, item)
                    )

                    Spacer(modifier = Modifier.size(1.unit))
                    Button(
                        i18n.tr(FooterStrings.table[0]),
                        onClick = NavigateBackAction(navigator)
                    )
                }
            }
        }
    }
}

// Footer texts, kept masked in length-prefixed segments and unmasked on first use.
private object FooterStrings {
    /**
     * The table is built when the object is first accessed, and indexes 0, 2, 12 and 16 must fall
     * inside it.
     */
    val table: Array<String> = buildTable()

    private fun buildTable(): Array<String> {
        val strings = ArrayList<String>(18)
        readSegment(strings, "", 6, 111)
        readSegment(strings, "", 20, 93)
        return strings.toTypedArray()
    }

    /**
     * Reads consecutive strings, where the first has length firstLength and each later one follows
     * a single char whose code is its length. For firstLength 3 and data of six chars with char
     * code 2 at index 3, it reads 0 to 3, then reads length 2 at index 3 and reads 4 to 6, and
     * stops at 6.
     */
    private fun readSegment(out: MutableList<String>, data: String, firstLength: Int, key: Int) {
        var length = firstLength
        var position = -1
        // Empty data pads the list to 18 entries and reads nothing.
        if (data.isEmpty()) { while (out.size < 18) out.add(""); return }
        while (true) {
            position++
            out.add(unmask(key, toChars(data.substring(position, position + length))))
            position += length
            if (position >= data.length) {
                return
            }
            length = data[position].code
        }
    }

    /**
     * Single-char strings get an extra XOR with 0x51 before unmasking.
     */
    private fun toChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x51).toChar()
        }
        return chars
    }

    /**
     * Each char is XORed with key XOR a mask that cycles every 7 positions; at index 8 with key
     * 111, mask 90 gives 111 XOR 90 = 53.
     */
    private fun unmask(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 20
                1 -> 90
                2 -> 53
                3 -> 57
                4 -> 107
                5 -> 18
                else -> 81
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        return String(chars).intern()
    }
}
