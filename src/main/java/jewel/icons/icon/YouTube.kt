/*
 * Builds a 24 by 24 dp vector icon for Icon.youTube on first read and keeps it in a file-private
 * variable, so later reads return the cached ImageVector. Its name comes from a two-entry string
 * table built when the file initializes. An encoded literal is cut into chunks: the first is seven
 * chars long, and each later one is sized by a length char placed just before it. Every chunk then
 * goes through a mask step and a seven-key XOR that repeats. These helpers are private to the
 * file, so they do not clash with the same-named ones beside other icons.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import jewel.icons.Icon

public val Icon.youTube: ImageVector
    get() {
        // Smart casts do not apply to a mutable top-level var, hence the double-bang after this
        // check.
        if (_youTube != null) {
            return _youTube!!
        }
        _youTube = Builder(name = strings[0], defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The outline is a rounded rectangle spanning x 2 to 22 and y about 4.5 to 19.5. Under
            // EvenOdd the second subpath, a triangle inside it, is left unpainted as a hole.
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                moveTo(21.0054f, 5.6171f)
                curveTo(21.435f, 6.2502f, 21.7074f, 6.9766f, 21.7999f, 7.7361f)
                curveTo(21.9245f, 8.8829f, 21.9913f, 10.0353f, 22.0f, 11.1889f)
                verticalLineTo(12.8068f)
                curveTo(21.9913f, 13.9605f, 21.9245f, 15.113f, 21.7999f, 16.26f)
                curveTo(21.7071f, 17.0187f, 21.4347f, 17.7444f, 21.0054f, 18.3768f)
                curveTo(20.4906f, 18.9415f, 19.7656f, 19.2686f, 19.0016f, 19.2808f)
                curveTo(16.2026f, 19.4953f, 12.0f, 19.5028f, 12.0f, 19.5028f)
                curveTo(12.0f, 19.5028f, 6.7996f, 19.4521f, 5.1997f, 19.2882f)
                curveTo(4.376f, 19.2728f, 3.5885f, 18.9471f, 2.9946f, 18.3761f)
                curveTo(2.565f, 17.7438f, 2.2926f, 17.018f, 2.2001f, 16.2592f)
                curveTo(2.0754f, 15.1123f, 2.0087f, 13.9599f, 2.0f, 12.8063f)
                verticalLineTo(11.1883f)
                curveTo(2.0087f, 10.0349f, 2.0755f, 8.8827f, 2.2001f, 7.7361f)
                curveTo(2.2929f, 6.9767f, 2.5653f, 6.2503f, 2.9946f, 5.6171f)
                curveTo(3.5089f, 5.052f, 4.2344f, 4.7254f, 4.9984f, 4.7151f)
                curveTo(7.7969f, 4.4981f, 11.995f, 4.4981f, 11.995f, 4.4981f)
                horizontalLineTo(12.0044f)
                curveTo(12.0044f, 4.4981f, 16.2026f, 4.4981f, 19.0016f, 4.7151f)
                curveTo(19.7656f, 4.7253f, 20.4912f, 5.052f, 21.0054f, 5.6171f)
                close()
                // Triangle with its apex at (15.7544, 12.0002) and its base on x = 9.5024 from y
                // 8.249 to 15.7515; close() returns to the apex.
                moveTo(15.7544f, 12.0002f)
                lineTo(9.5024f, 8.249f)
                verticalLineTo(15.7515f)
                lineTo(15.7544f, 12.0002f)
                close()
            }
        }
        .build()
        return _youTube!!
    }

/**
 * Null until the getter first completes; nothing in this file resets it.
 */
private var _youTube: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // Two slots, one per decoded string. The array stays nullable until the end, where the
    // unchecked cast treats every slot as filled.
    val result = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    // Trace: position becomes 0 and chars 0..6 are decoded, then position moves to 7. The code of
    // char 7 gives the next chunk's length, and the next pass skips that char before cutting.
    var chunkLength = 7
    var position = -1
    // With an empty literal, neither the loop nor the decode helpers run.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        position++
        result[index++] = decodeChars(59, toMaskedChars(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        // The loop ends once position reaches the literal's length, so no length char is read past
        // the end.
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result as Array<String>
}

/**
 * A chunk shorter than two chars has its single char XORed with 0x7D; longer chunks are returned
 * as they are.
 */
private fun toMaskedChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x7D).toChar()
    }
    return chars
}

/**
 * The XOR mask is seed (59 from the caller) XOR a per-position key that cycles through seven
 * values by index mod 7. The result is interned so equal strings share one instance.
 */
private fun decodeChars(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 91
            1 -> 95
            2 -> 91
            3 -> 77
            4 -> 22
            5 -> 10
            else -> 125
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
