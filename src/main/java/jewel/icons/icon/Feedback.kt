/*
 * Builds a speech-bubble icon with three round dots cut out of it on first access, and caches it
 * so every later read of the Icon extension property returns that one ImageVector. The builder's
 * name is read from a strings table produced at file initialization. That table comes from
 * splitting an encoded literal into chunks whose lengths are stored inline, then unmasking each
 * chunk and XOR-decoding it with key 50. One even-odd filled path holds the bubble outline and the
 * three dot subpaths.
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

@Suppress("ObjectPropertyName")
private var _feedback: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(2)
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 8
    var offset = -1
    // Without encoded text the loop is skipped and two slots are returned, so the strings[0]
    // lookup below still succeeds.
    if (encoded.isEmpty()) return@run Array(2) { "" }
    while (true) {
        offset++
        decoded[index++] = decode(50, unmask(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) break
        chunkLength = encoded[offset].code
    }
    // Needed because arrayOfNulls is typed Array<String?>; unfilled slots would remain null.
    decoded as Array<String>
}

public val Icon.feedback: ImageVector
    get() {
        if (_feedback != null) {
            return _feedback!!
        }
        _feedback = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // No stroke is set, so the opaque dark fill draws everything, and the even-odd rule
            // makes the dots inside the bubble holes.
            path(
                fill = SolidColor(Color(0xFF19191C)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // The bubble is a capsule from x 2 to 22 and y 6 to 16, with semicircular ends of
                // radius 5 centred at (7, 11) and (17, 11). Its tail drops from (7, 16) to (7, 20)
                // and returns to the bottom edge at (11, 16).
                moveTo(20.5356f, 14.5356f)
                curveTo(21.4732f, 13.5979f, 22.0f, 12.3261f, 22.0f, 11.0f)
                curveTo(22.0f, 9.6739f, 21.4732f, 8.4021f, 20.5356f, 7.4644f)
                curveTo(19.5979f, 6.5268f, 18.3261f, 6.0f, 17.0f, 6.0f)
                horizontalLineTo(7.0f)
                curveTo(4.2386f, 6.0f, 2.0f, 8.2386f, 2.0f, 11.0f)
                curveTo(2.0f, 13.7614f, 4.2386f, 16.0f, 7.0f, 16.0f)
                verticalLineTo(20.0f)
                lineTo(11.0f, 16.0f)
                horizontalLineTo(17.0f)
                curveTo(18.3261f, 16.0f, 19.5979f, 15.4732f, 20.5356f, 14.5356f)
                close()
                // Each dot is a circle of radius 1.5 built from four cubic curves; 0.8284 is the
                // usual 0.5523 circle factor times 1.5. The centres are (17, 11), (12, 11) and (7,
                // 11).
                moveTo(15.5f, 11.0f)
                curveTo(15.5f, 10.1716f, 16.1716f, 9.5f, 17.0f, 9.5f)
                curveTo(17.8284f, 9.5f, 18.5f, 10.1716f, 18.5f, 11.0f)
                curveTo(18.5f, 11.8284f, 17.8284f, 12.5f, 17.0f, 12.5f)
                curveTo(16.1716f, 12.5f, 15.5f, 11.8284f, 15.5f, 11.0f)
                close()
                moveTo(12.0f, 9.5f)
                curveTo(12.8284f, 9.5f, 13.5f, 10.1716f, 13.5f, 11.0f)
                curveTo(13.5f, 11.8284f, 12.8284f, 12.5f, 12.0f, 12.5f)
                curveTo(11.1716f, 12.5f, 10.5f, 11.8284f, 10.5f, 11.0f)
                curveTo(10.5f, 10.1716f, 11.1716f, 9.5f, 12.0f, 9.5f)
                close()
                moveTo(5.5f, 11.0f)
                curveTo(5.5f, 10.1716f, 6.1716f, 9.5f, 7.0f, 9.5f)
                curveTo(7.8284f, 9.5f, 8.5f, 10.1716f, 8.5f, 11.0f)
                curveTo(8.5f, 11.8284f, 7.8284f, 12.5f, 7.0f, 12.5f)
                curveTo(6.1716f, 12.5f, 5.5f, 11.8284f, 5.5f, 11.0f)
                close()
            }
        }.build()
        return _feedback!!
    }

private fun unmask(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk has its character XORed with 0x39; longer chunks pass through
        // untouched.
        chars[0] = (chars[0].code xor 0x39).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Each character is XORed with key xor mix, where mix repeats every seven positions. With
        // key 50, index 0 uses 50 xor 56 = 10.
        val mix = when (i % 7) {
            0 -> 56
            1 -> 30
            2 -> 69
            3 -> 96
            4 -> 92
            5 -> 45
            else -> 57
        }
        chars[i] = (chars[i].code xor (key xor mix)).toChar()
    }
    // intern() hands back the JVM's canonical String for this text, so repeated equal names share
    // one instance.
    return String(chars).intern()
}
