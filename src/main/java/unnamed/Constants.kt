/*
 * Holds the app's window sizes, paddings, theme colors and URL strings. The URL strings come from
 * a table built when the file loads: decodeSegment splits a segment into length-prefixed chunks,
 * and maskSingleChar and decodeString turn each chunk into a string. The URL values then read
 * fixed indices of that table. Top-level properties initialize in file order, so each table must
 * be declared before any value that reads it.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import com.jetbrains.toolbox.OS
import jewel.unit

const val APP_WINDOW_WIDTH = 440
const val APP_WINDOW_HEIGHT = 700
const val APP_WINDOW_HEIGHT_SCREEN_RATIO = 0.8
const val APP_WINDOW_OFFSET = 5

// Encoded string table; each chunk is prefixed by its length character
private val strings: List<String> = ArrayList<String>(10).also {
    // Both calls append to the same list, so the second segment's indices continue after the first
    // segment's.
    decodeSegment("", '\u0005', { chunk -> decodeString(126, maskSingleChar(chunk, 0x18)) }, it)
    decodeSegment("", '\u0007', { chunk -> decodeString(82, maskSingleChar(chunk, 0x18)) }, it)
}

@JvmField
val HOMEPAGE_URL: String = strings[1]

@JvmField
val BLOG_URL: String = strings[2]

@JvmField
val FAQ_URL: String = strings[4]

@JvmField
val SHORTCUTS_URL: String = strings[7]

// Strings of the platform argument transform used by generateReportIssueUrl
private val osArgStrings: List<String> = ArrayList<String>(2).also {
    decodeSegment("", '\u000e', { chunk -> decodeOsArgString(3, maskSingleChar(chunk, 0xc)) }, it)
}

/**
 * Declared after both tables because generateReportIssueUrl reads them, and top-level initializers
 * run in declaration order.
 */
val REPORT_ISSUE_URL: String = generateReportIssueUrl()

val APP_HORIZONTAL_PADDING = 3.unit
val APP_VERTICAL_PADDING = 2.unit

val HEADER_BACKGROUND = Color(0xFF121314)

/**
 * HEADER_BACKGROUND is passed by position, so it becomes the light color.
 */
val SNACKBAR_BACKGROUND = FeatureColor(HEADER_BACKGROUND, dark = Color(0xFFF1F1F1))

val HOVER_BACKGROUND = FeatureColor(light = Color(0xFFEBF6FF), dark = Color(0xFF0B1A26))

val SNACKBAR_TEXT_COLOR = FeatureColor(light = Color.White, dark = Color.Black)

val SECONDARY_TEXT_COLOR = FeatureColor(light = Color(0xFF737577), dark = Color(0xFF80929D))

val WARNING_TEXT_COLOR = FeatureColor(light = Color(0xFFCC8B00), dark = Color(0xFFEDA200))

val LINK_HOVER_COLOR = FeatureColor(light = Color(0xFF1264CC), dark = Color(0xFF7CBAF7))

/**
 * Builds strings[9], then the platform part, then strings[5] and the kernel name. The platform
 * part keeps each of the three entries that differs from OS.kernelName, prefixes each with
 * osArgStrings[0] and joins them with strings[3]. If the kernel name matches none of the three
 * entries, all three are kept.
 */
private fun generateReportIssueUrl(): String {
    val toReportPlatforms = listOf(strings[0], strings[6], strings[8])
    val kernelName = OS.kernelName

    val platforms = toReportPlatforms
        .filterNot { it == kernelName }
        .joinToString(strings[3]) { platform ->
            buildString {
                append(osArgStrings[0])
                append(platform)
            }
        }

    return buildString {
        append(strings[9])
        append(platforms)
        append(strings[5])
        append(kernelName)
    }
}

// Splits a segment into length-prefixed chunks and decodes each of them into the list
private fun decodeSegment(
    data: String,
    firstLength: Char,
    decodeChunk: (String) -> String,
    into: MutableList<String>
) {
    var length = firstLength.code
    var position = -1
    // Empty data adds no chunks; it only pads the list with empty entries until the list holds
    // ten.
    if (data.isEmpty()) { while (into.size < 10) into += ""; return }
    while (true) {
        position++
        into += decodeChunk(data.substring(position, position + length))
        position += length
        if (position >= data.length) {
            break
        }
        length = data[position].code
    }
}

private fun maskSingleChar(chunk: String, mask: Int): CharArray {
    val chars = chunk.toCharArray()
    // Only a one-character chunk is masked; longer chunks pass through unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mix value repeats every seven character positions. For example, index 8 uses 101, so
        // with key 126 that character is XORed with 126 xor 101 = 27.
        val mix = when (i % 7) {
            0 -> 120
            1 -> 101
            2 -> 64
            3 -> 41
            4 -> 71
            5 -> 74
            else -> 24
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    // Interned so that equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * Same scheme as decodeString, but with a different seven-entry mix table.
 */
private fun decodeOsArgString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mix = when (i % 7) {
            0 -> 123
            1 -> 103
            2 -> 91
            3 -> 4
            4 -> 60
            5 -> 59
            else -> 12
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    return String(chars).intern()
}
