/*
 * Lazily builds a 24x24 dp vector icon as an extension property on Icon and caches it in a
 * file-private nullable field, so later reads return the same ImageVector. The icon's name is
 * index 1 of a string array that is computed once when the file class initializes. That array is
 * built by splitting a packed string into length-prefixed chunks and passing each chunk through
 * prepareSlackChunk and then decodeSlackChunk. The single path uses even-odd fill, so its inner
 * subpath is cut out of the outer shape.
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

/**
 * On the first read `_slack` is null, so the builder runs and `also` stores the result; every
 * later read returns that stored instance without rebuilding.
 */
val Icon.slack: ImageVector
    get() = _slack ?: ImageVector.Builder(
        name = slackStrings[1],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24F,
        viewportHeight = 24F
    ).apply {
        // Stroke is null, so the stroke width, cap, join and miter values draw nothing; only the
        // fill shows.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1F,
            stroke = null,
            strokeAlpha = 1F,
            strokeLineWidth = 0F,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4F,
            pathFillType = PathFillType.EvenOdd
        ) {
            // The outer outline spans 3 to 21 on both axes, which leaves a 3-unit margin inside
            // the 24-unit viewport.
            moveTo(20.55f, 11.83f)
            curveTo(20.25f, 11.54f, 19.88f, 11.39f, 19.43f, 11.39f)
            curveTo(19.27f, 11.39f, 19.11f, 11.42f, 18.93f, 11.49f)
            lineTo(17.16f, 12.1f)
            lineTo(16.02f, 8.68f)
            lineTo(17.72f, 8.1f)
            curveTo(18.04f, 7.99f, 18.3f, 7.8f, 18.52f, 7.54f)
            curveTo(18.73f, 7.28f, 18.84f, 6.98f, 18.84f, 6.66f)
            curveTo(18.84f, 6.23f, 18.69f, 5.87f, 18.38f, 5.59f)
            curveTo(18.07f, 5.3f, 17.7f, 5.16f, 17.27f, 5.16f)
            curveTo(17.11f, 5.16f, 16.95f, 5.18f, 16.8f, 5.22f)
            lineTo(15.05f, 5.81f)
            lineTo(14.48f, 4.07f)
            curveTo(14.37f, 3.76f, 14.18f, 3.5f, 13.9f, 3.3f)
            curveTo(13.63f, 3.1f, 13.32f, 3.0f, 12.98f, 3.0f)
            curveTo(12.56f, 3.0f, 12.19f, 3.15f, 11.89f, 3.46f)
            curveTo(11.58f, 3.77f, 11.43f, 4.13f, 11.43f, 4.56f)
            curveTo(11.43f, 4.73f, 11.46f, 4.9f, 11.52f, 5.07f)
            lineTo(12.1f, 6.8f)
            lineTo(8.73f, 7.94f)
            lineTo(8.15f, 6.21f)
            curveTo(8.05f, 5.88f, 7.85f, 5.62f, 7.58f, 5.43f)
            curveTo(7.31f, 5.24f, 7.0f, 5.14f, 6.66f, 5.14f)
            curveTo(6.23f, 5.14f, 5.86f, 5.29f, 5.56f, 5.6f)
            curveTo(5.26f, 5.91f, 5.11f, 6.28f, 5.11f, 6.71f)
            curveTo(5.11f, 6.87f, 5.14f, 7.04f, 5.2f, 7.21f)
            lineTo(5.77f, 8.94f)
            lineTo(4.07f, 9.51f)
            curveTo(3.76f, 9.61f, 3.5f, 9.81f, 3.3f, 10.08f)
            curveTo(3.1f, 10.35f, 3.0f, 10.66f, 3.0f, 11.0f)
            curveTo(3.0f, 11.43f, 3.15f, 11.8f, 3.44f, 12.09f)
            curveTo(3.73f, 12.38f, 4.1f, 12.53f, 4.53f, 12.53f)
            curveTo(4.69f, 12.53f, 4.86f, 12.5f, 5.05f, 12.44f)
            lineTo(6.74f, 11.86f)
            lineTo(7.88f, 15.25f)
            lineTo(6.19f, 15.82f)
            curveTo(5.88f, 15.92f, 5.62f, 16.12f, 5.42f, 16.39f)
            curveTo(5.22f, 16.66f, 5.12f, 16.97f, 5.12f, 17.31f)
            curveTo(5.12f, 17.75f, 5.27f, 18.11f, 5.56f, 18.4f)
            curveTo(5.85f, 18.69f, 6.22f, 18.83f, 6.66f, 18.83f)
            curveTo(6.81f, 18.83f, 6.99f, 18.79f, 7.2f, 18.73f)
            lineTo(8.87f, 18.17f)
            lineTo(9.46f, 19.93f)
            curveTo(9.56f, 20.26f, 9.76f, 20.52f, 10.03f, 20.71f)
            curveTo(10.3f, 20.9f, 10.61f, 21.0f, 10.95f, 21.0f)
            curveTo(11.38f, 21.0f, 11.75f, 20.84f, 12.05f, 20.53f)
            curveTo(12.35f, 20.22f, 12.5f, 19.86f, 12.5f, 19.43f)
            curveTo(12.5f, 19.26f, 12.47f, 19.09f, 12.41f, 18.92f)
            lineTo(11.82f, 17.15f)
            lineTo(15.17f, 16.0f)
            lineTo(15.78f, 17.8f)
            curveTo(15.89f, 18.13f, 16.08f, 18.39f, 16.36f, 18.58f)
            curveTo(16.63f, 18.77f, 16.94f, 18.87f, 17.28f, 18.87f)
            curveTo(17.7f, 18.87f, 18.07f, 18.71f, 18.37f, 18.4f)
            curveTo(18.67f, 18.09f, 18.82f, 17.73f, 18.82f, 17.3f)
            curveTo(18.82f, 17.11f, 18.79f, 16.94f, 18.74f, 16.79f)
            lineTo(18.13f, 14.98f)
            lineTo(19.99f, 14.34f)
            curveTo(20.66f, 14.1f, 21.0f, 13.63f, 21.0f, 12.93f)
            curveTo(21.0f, 12.49f, 20.85f, 12.12f, 20.55f, 11.83f)
            close()
            // This four-sided subpath runs through (14.19, 13.08), (10.84, 14.22), (9.70, 10.83)
            // and (13.05, 9.67); under EvenOdd it lies inside the outline and becomes a hole.
            moveTo(14.1902f, 13.0799f)
            lineTo(10.8402f, 14.2199f)
            lineTo(9.7002f, 10.8299f)
            lineTo(13.0502f, 9.6699f)
            lineTo(14.1902f, 13.0799f)
            close()
        }
    }.build().also { _slack = it }

/**
 * Stays null until the getter's first read fills it.
 */
private var _slack: ImageVector? = null

// Strings are kept masked and decoded once when the file class loads.
private val slackStrings: Array<String> = run {
    // Two slots are filled in order through `count`.
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = packed.length
    // Only the first chunk has a fixed length; each later length is read from a single prefix
    // character.
    var chunkLength = 6
    // Starting at -1 lets the `offset++` at the top of the loop land on 0 for the first chunk and
    // step past the prefix character for later chunks. For example, the first chunk covers 0..5,
    // offset becomes 6, packed[6] gives length n, and the next chunk is substring(7, 7 + n).
    var offset = -1
    // Empty input returns two blank names without entering the loop.
    if (packed.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[count++] = decodeSlackChunk(63, prepareSlackChunk(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        // The prefix character's code becomes the next chunk length.
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    strings as Array<String>
}

/**
 * A one-character chunk has its character XORed with 0x41 before the main pass; longer chunks pass
 * through unchanged.
 */
private fun prepareSlackChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x41).toChar()
    }
    return chars
}

/**
 * Each character is XORed with `key xor mask`, and the mask cycles through seven values by `index
 * % 7`. For example, with key 63, index 8 gives 8 % 7 = 1 and mask 38, so the XOR value is 63 xor
 * 38 = 25. `intern` returns the pooled instance, so equal results share one object.
 */
private fun decodeSlackChunk(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 54
            1 -> 38
            2 -> 116
            3 -> 102
            4 -> 16
            5 -> 77
            else -> 65
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
