/*
 * Builds a 24 by 24 vector icon of a downward-pointing triangle above a horizontal bar, and keeps
 * it for reuse. The getter builds the vector only on first access, stores it in a file-private
 * field and returns that stored instance on later calls. The vector's name comes from index 1 of a
 * string table that is computed once when the file's top-level properties initialize.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.download: ImageVector
    get() {
        val cached: ImageVector? = cachedDownload
        if (cached != null) return cached

        val vector = ImageVector.Builder(
            name = strings[1],
            defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f
        ).apply {
            // The fill is opaque and the stroke width is zero, so only the filled shape shows;
            // EvenOdd decides what is filled by counting edge crossings.
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.EvenOdd) {
                // Triangle whose top edge runs along y = 5 from x 3.97 to 19.97, with its apex at
                // (11.97, 14).
                moveTo(11.9727f, 14.0f)
                lineTo(3.9727f, 5.0f)
                horizontalLineTo(19.9727f)
                lineTo(11.9727f, 14.0f)
                close()
                // Bar between y = 17 and y = 19, spanning roughly x 4 to 20.
                moveTo(19.9727f, 19.0f)
                horizontalLineTo(3.9997f)
                verticalLineTo(17.0f)
                horizontalLineTo(19.9997f)
                lineTo(19.9727f, 19.0f)
                close()
            }
        }.build()
        cachedDownload = vector
        return vector
    }

private var cachedDownload: ImageVector? = null

// Decoded string table, read from length-prefixed chunks of the packed data.
private val strings: Array<String> = run {
    val result = arrayOfNulls<String>(2)
    var count = 0
    val data = ""
    val length = data.length
    var chunkLength = 6
    var offset = -1
    // When data is empty, the loop never runs and both slots are filled with empty strings
    // instead.
    if (data.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        result[count++] = decode(127, unmask(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = data[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

private fun unmask(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x12).toChar()
    }
    return chars
}

/**
 * Each char is XORed with key xor a mask that repeats every 7 positions; with key 127, index 0
 * uses 127 xor 17 = 110, and index 7 uses that same value again.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 17
            1 -> 18
            2 -> 108
            3 -> 42
            4 -> 17
            5 -> 73
            else -> 18
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
