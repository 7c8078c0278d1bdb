/*
 * Renders a card for one locally installed tool, showing its name, version and build, icon, an
 * optional button that opens the tool's log file, and an optional what's-new link. The text
 * fragments come from three file-level tables, built once when the file's top-level properties
 * initialize. Each table is filled by walking a packed string of length-prefixed slices and
 * XOR-ing every char with a key combined with a mask that repeats every seven positions. The log
 * button's work runs on GlobalScope and reports through a snackbar when the log file can't be
 * found.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.getLogsDirectory
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.WhatsNewInToolLink
import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Displays information about the locally installed tool.
 */
@Composable
fun ToolCard(tool: ApplicationManagerModelLocalEntryModel) {
    // Composition locals are read here, during composition, because the click lambda runs later
    // outside composable scope and can only use these captured values.
    val snackbarManager = LocalSnackbarManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val feedItem = tool.feedItem

    // strings[4] is the last slot of the five-entry table and sits between version and build,
    // before the closing parenthesis.
    Card(
        name = feedItem.name,
        description = "${feedItem.version}${strings[4]}${feedItem.build})",
        icon = {
            val suffix = iconSuffix
            ImageFromDataUrl(
                url = feedItem.iconUrl,
                altText = feedItem.name + suffix,
                modifier = Modifier.size(CARD_ICON_SIZE),
            )
        },
        action = if (tool.settingsModel.intellij == null) null else {
            {
                val buttonText = i18n.tr(buttonStrings[1])

                Button(buttonText, onClick = {
                    GlobalScope.launch {
                        val logsDir = tool.getLogsDirectory()
                        // A snackbar appears when no logs directory resolves or when
                        // locateToolLogFile returns false; on success nothing is shown.
                        if (logsDir == null || !osIntegration.locateToolLogFile(logsDir)) {
                            val message = SnackbarInfo.toolLogsNotFound(feedItem.name)

                            snackbarManager.showSnackbar(message)
                        }
                    }
                })
            }
        },
        links = feedItem.whatsNew?.let {
            { WhatsNewInToolLink(tool, EventSource.ToolSettings, true) }
        },
    )
}

/**
 * Top-level values initialize once, in declaration order.
 */
private val strings = xorDecodeStringsArray()

private val iconSuffix = decodeIcon(13, toIconChars(""))

private val buttonStrings = xorDecodeButtonStringArray()

// Unpacks the length-prefixed, obfuscated string table of this file.
private fun xorDecodeStringsArray(): Array<String?> {
    val table = arrayOfNulls<String>(5)
    // The first segment starts at slot 0 with length 28 and key 38, and the second continues at
    // the returned slot with length 11 and key 22.
    val next = decodeSegment("", 28, 38, table, 0)
    decodeSegment("", 11, 22, table, next)
    return table
}

// Decodes one packed segment into the table, starting at the given slot; returns the next free slot.
private fun decodeSegment(packed: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    var pos = -1
    // With nothing to decode, every slot from start onward is filled and table.size is returned.
    if (packed.isEmpty()) { table.fill("", start); return table.size }
    while (true) {
        // pos starts at -1 so the first slice begins at 0. Example: with length 28, the slice is
        // 0..27, pos becomes 28, and packed[28] gives the next length, whose slice starts at 29.
        pos++
        table[index++] = decodeString(key, toStringChars(packed.substring(pos, pos + length)))
        pos += length
        if (pos >= packed.length) {
            return index
        }
        length = packed[pos].code
    }
}

private fun toStringChars(text: String): CharArray {
    val chars = text.toCharArray()
    // A single-char slice gets an extra XOR with 3 before decoding.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 3).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Example: at index 8, 8 % 7 is 1, so the mask is 9, and with key 38 the char is XORed
        // with 47.
        val mask = when (index % 7) {
            0 -> 20
            1 -> 9
            2 -> 122
            3 -> 110
            4 -> 60
            5 -> 71
            else -> 3
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

private fun toIconChars(text: String): CharArray {
    // Empty input returns an empty array before the single-char step can index it.
    if (text.isEmpty()) return CharArray(0)
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x62).toChar()
    }
    return chars
}

private fun decodeIcon(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Example: at index 0 with key 13, the char is XORed with 13 xor 9, which is 4.
        val mask = when (index % 7) {
            0 -> 9
            1 -> 43
            2 -> 114
            3 -> 112
            4 -> 57
            5 -> 111
            else -> 98
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

// Unpacks the length-prefixed, obfuscated strings used by the log button.
private fun xorDecodeButtonStringArray(): Array<String?> {
    val table = arrayOfNulls<String>(2)
    val packed = ""
    var index = 0
    var length = 26
    var pos = -1
    // With nothing to decode, a fresh two-slot array is returned instead of the unfilled table.
    if (packed.isEmpty()) return Array<String?>(2) { "" }
    while (true) {
        pos++
        table[index++] = decodeButton(61, toButtonChars(packed.substring(pos, pos + length)))
        pos += length
        if (pos >= packed.length) {
            break
        }
        length = packed[pos].code
    }
    return table
}

private fun toButtonChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3b).toChar()
    }
    return chars
}

private fun decodeButton(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // Example: at index 2 with key 61, the mask is 75, so the char is XORed with 118.
        val mask = when (index % 7) {
            0 -> 22
            1 -> 48
            2 -> 75
            3 -> 54
            4 -> 127
            5 -> 74
            else -> 59
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
