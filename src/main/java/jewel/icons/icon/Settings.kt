/*
 * Builds a 24×24 vector image of a hexagon with a round hole in its centre the first time it is
 * read, and caches it in a file-level var. Its name is taken from a two-entry string table filled
 * when the file is initialised. That step splits a source string into length-prefixed chunks and
 * passes each one through the private decode extensions at the bottom.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

/**
 * Null until Icon.settings is first read; the getter stores the built image here and reuses it.
 */
private var settingsCache: ImageVector? = null

// Decodes the length-prefixed, XOR-obfuscated string table of this file.
private val encodedStrings: Array<String> =
    Array(2) { "" }.also { stringArray ->
        var stringArrayIndex = 0
        val string = ""
        val stringLength = string.length
        // First chunk length 6; later lengths come from the character after each chunk.
        var charsLength: Char = '\u0006'
        // Starts at -1 so the first increment reaches index 0; later increments skip the length
        // character.
        var strIndex: Int = 0.inv()
        while (string.isNotEmpty()) {
            strIndex++
            val currChars = string.substring(strIndex, strIndex + charsLength.code).toXorChars()
            // Key 28 here: with index 0's factor 63, the per-character mask is 28 xor 63 = 35.
            stringArray[stringArrayIndex++] = currChars.xorDecodeToString(28)
            strIndex += charsLength.code
            if (strIndex >= stringLength) break
            charsLength = string[strIndex]
        }
    }

val Icon.settings: ImageVector
    get() {
        // `!!` because a mutable top-level var cannot be smart-cast after the check.
        if (settingsCache != null) return settingsCache!!
        settingsCache =
            ImageVector.Builder(
                    name = encodedStrings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    // Hexagon with vertical sides at x = 4 and x = 20 and points at (12, 2.8701)
                    // and (12, 21.1301). Each slanted edge changes y by 4.565, and each vertical
                    // side is twice that, 9.13.
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    moveTo(4.0f, 16.5651f)
                                    lineTo(12.0f, 21.1301f)
                                    lineTo(20.0f, 16.5651f)
                                    // verticalLineTo keeps x at 20 and moves only y, forming the
                                    // right side.
                                    verticalLineTo(7.4351f)
                                    lineTo(12.0f, 2.8701f)
                                    lineTo(4.0f, 7.4351f)
                                    verticalLineTo(16.5651f)
                                    close()
                                    // Inner circle, centre (12, 12.0001) and radius 4.5, with
                                    // control offsets 2.4853 = 4.5 × 0.5523. Even-odd filling
                                    // leaves it unpainted, so it shows as a hole.
                                    moveTo(12.0f, 7.5001f)
                                    curveTo(14.4853f, 7.5001f, 16.5f, 9.5148f, 16.5f, 12.0001f)
                                    curveTo(16.5f, 14.4854f, 14.4853f, 16.5001f, 12.0f, 16.5001f)
                                    curveTo(9.5147f, 16.5001f, 7.5f, 14.4854f, 7.5f, 12.0001f)
                                    curveTo(7.5f, 9.5148f, 9.5147f, 7.5001f, 12.0f, 7.5001f)
                                    close()
                                }
                                .nodes,
                        pathFillType = PathFillType.EvenOdd,
                        name = "",
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                    )
                }
                .build()
        // Same instance that later calls return early.
        return settingsCache!!
    }

/**
 * Only a one-character chunk is XORed with 0x51 here; longer chunks are copied unchanged.
 */
private fun String.toXorChars(): CharArray {
    val result = toCharArray()
    if (result.size < 2) result[0] = (result[0].code xor 0x51).toChar()
    return result
}

/**
 * Mutates the array in place with key xor the index-mod-7 factor, then interns the resulting
 * String.
 */
private fun CharArray.xorDecodeToString(key: Int): String {
    forEachIndexed { index, char: Char ->
        val keyFactor =
            when (index % 7) {
                0 -> 63
                1 -> 117
                2 -> 63
                3 -> 63
                4 -> 44
                5 -> 20
                else -> 81
            }

        this[index] = (char.code xor (key xor keyFactor)).toChar()
    }

    return String(this).intern()
}
