/*
 * Lazily builds and caches a 24x24 dp vector icon as an Icon extension, drawn as one closed curved
 * outline with NonZero fill. Its name comes from index 1 of a string array that is built once at
 * class initialization from length-prefixed chunks. Each chunk passes through prepareTwitterChunk
 * and then decodeTwitterChunk.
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
 * The first read builds the vector and stores it in `_twitter`; later reads return the cached
 * instance.
 */
val Icon.twitter: ImageVector
    get() = _twitter ?: ImageVector.Builder(
        name = twitterStrings[1],
        defaultWidth = 24.0.dp,
        defaultHeight = 24.0.dp,
        viewportWidth = 24F,
        viewportHeight = 24F
    ).apply {
        // The path has a single closed subpath, so NonZero fill covers its whole interior.
        path(
            fill = SolidColor(Color(0xFF19191C)),
            fillAlpha = 1F,
            stroke = null,
            strokeAlpha = 1F,
            strokeLineWidth = 0F,
            strokeLineCap = StrokeCap.Butt,
            strokeLineJoin = StrokeJoin.Miter,
            strokeLineMiter = 4F,
            pathFillType = PathFillType.NonZero
        ) {
            // The outline is made only of cubic curves and closes back at its start point (8.29,
            // 20.25).
            moveTo(8.29f, 20.2496f)
            curveTo(11.3985f, 20.2818f, 14.3897f, 19.064f, 16.5916f, 16.8696f)
            curveTo(18.7935f, 14.6752f, 20.0216f, 11.6882f, 20.0f, 8.5796f)
            curveTo(20.0f, 8.3996f, 20.0f, 8.2196f, 20.0f, 8.0496f)
            curveTo(20.7874f, 7.4634f, 21.4645f, 6.7423f, 22.0f, 5.9196f)
            curveTo(21.2495f, 6.2509f, 20.4543f, 6.4699f, 19.64f, 6.5696f)
            curveTo(20.4964f, 6.0548f, 21.1389f, 5.2491f, 21.45f, 4.2996f)
            curveTo(20.6437f, 4.78f, 19.7609f, 5.1183f, 18.84f, 5.2996f)
            curveTo(17.5673f, 3.9416f, 15.5409f, 3.6084f, 13.9004f, 4.4873f)
            curveTo(12.2598f, 5.3661f, 11.4146f, 7.2377f, 11.84f, 9.0496f)
            curveTo(8.5428f, 8.8728f, 5.4737f, 7.3111f, 3.39f, 4.7496f)
            curveTo(2.3012f, 6.6252f, 2.8571f, 9.0241f, 4.66f, 10.2296f)
            curveTo(4.0072f, 10.2084f, 3.3691f, 10.03f, 2.8f, 9.7096f)
            curveTo(2.8129f, 11.6531f, 4.1855f, 13.3219f, 6.09f, 13.7096f)
            curveTo(5.4866f, 13.8726f, 4.854f, 13.8965f, 4.24f, 13.7796f)
            curveTo(4.7801f, 15.4478f, 6.3169f, 16.5914f, 8.07f, 16.6296f)
            curveTo(6.6339f, 17.7936f, 4.8484f, 18.4416f, 3.0f, 18.4696f)
            curveTo(2.6657f, 18.4707f, 2.3317f, 18.4506f, 2.0f, 18.4096f)
            curveTo(3.8783f, 19.6101f, 6.0608f, 20.2485f, 8.29f, 20.2496f)
            close()
        }
    }.build().also { _twitter = it }

/**
 * Null until the getter first runs.
 */
private var _twitter: ImageVector? = null

// Strings are kept masked and decoded once when the file class loads.
private val twitterStrings: Array<String> = run {
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val packed = ""
    val length = packed.length
    // The first chunk is 6 characters long; later lengths come from a prefix character whose code
    // is the length.
    var chunkLength = 6
    // Starting at -1 makes the top-of-loop increment land on 0 for the first chunk and skip the
    // prefix character afterwards.
    var offset = -1
    if (packed.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        strings[count++] = decodeTwitterChunk(73, prepareTwitterChunk(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = packed[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    strings as Array<String>
}

private fun prepareTwitterChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // Only one-character chunks get this extra XOR with 0x20.
        chars[0] = (chars[0].code xor 0x20).toChar()
    }
    return chars
}

private fun decodeTwitterChunk(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters. For example, index 7 gives 7 % 7 = 0, mask 93,
        // and 73 xor 93 = 20 as the XOR value for that character.
        val mask = when (index % 7) {
            0 -> 93
            1 -> 21
            2 -> 43
            3 -> 65
            4 -> 67
            5 -> 113
            else -> 32
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
