/*
 * Builds a 24×24 vector image of a magnifying glass, a ring with a diagonal handle toward the
 * lower right, the first time it is read. It caches the image in a file-level var for later reads.
 * One path holds two contours, an outer outline and an inner circle, and even-odd filling leaves
 * the inner circle unpainted so it shows as the lens opening. The image name is read from slot 0
 * of a two-slot string array.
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
 * Null until Icon.search is first read; afterwards the getter returns this instance without
 * rebuilding it.
 */
private var searchCache: ImageVector? = null

private val encodedStrings: Array<String> = Array(2) { "" }

val Icon.search: ImageVector
    get() {
        // `!!` is required because a mutable top-level var cannot be smart-cast after the null
        // check.
        if (searchCache != null) return searchCache!!
        // Viewport and default size are both 24, so coordinates map one-to-one to dp at default
        // size.
        searchCache =
            ImageVector.Builder(
                    name = encodedStrings[0],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    // With EvenOdd, points inside both the outline and the inner circle are
                    // covered twice and stay unpainted. That is what turns the circle into a hole
                    // rather than a filled disc.
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    // The outer contour starts on the ring's outer edge. (15.8469,
                                    // 6.8611) and (9.5861, 3.0) both lie 7 units from the lens
                                    // centre (9.5861, 10), giving an outer radius of 7.
                                    moveTo(15.8469f, 6.8611f)
                                    curveTo(
                                        14.6607f,
                                        4.4913f,
                                        12.2362f,
                                        2.9961f,
                                        9.5861f,
                                        3.0f,
                                    )
                                    curveTo(6.5427f, 2.9989f, 3.8477f, 4.965f, 2.9197f, 7.8635f)
                                    curveTo(
                                        1.9917f,
                                        10.7619f,
                                        3.0436f,
                                        13.9277f,
                                        5.5217f,
                                        15.6944f,
                                    )
                                    curveTo(
                                        7.9998f,
                                        17.4611f,
                                        11.3356f,
                                        17.4233f,
                                        13.7731f,
                                        15.601f,
                                    )
                                    // Handle edge: from (13.7731, 15.601) it moves +6.106 in both
                                    // x and y, so it runs along the 45° diagonal.
                                    lineTo(19.8791f, 21.707f)
                                    // A step of (+1.414, −1.414), about √2 each way, makes the
                                    // handle 2 units wide across the diagonal.
                                    lineTo(21.2931f, 20.293f)
                                    // Returns to the ring, where the next curve closes the outline
                                    // back at the starting point.
                                    lineTo(15.1861f, 14.187f)
                                    curveTo(
                                        16.7773f,
                                        12.0677f,
                                        17.0332f,
                                        9.2309f,
                                        15.8469f,
                                        6.8611f,
                                    )
                                    close()
                                    // Inner contour: a circle centred at (9.5861, 10) with radius
                                    // 5. The 2.7614 control offsets are 5 × 0.5523, and the ring
                                    // is 7 − 5 = 2 wide, matching the handle.
                                    moveTo(14.5861f, 10.0f)
                                    curveTo(14.5861f, 12.7614f, 12.3475f, 15.0f, 9.5861f, 15.0f)
                                    curveTo(8.26f, 15.0f, 6.9882f, 14.4732f, 6.0505f, 13.5355f)
                                    curveTo(5.1129f, 12.5979f, 4.5861f, 11.3261f, 4.5861f, 10.0f)
                                    curveTo(4.5861f, 7.2386f, 6.8247f, 5.0f, 9.5861f, 5.0f)
                                    curveTo(12.3475f, 5.0f, 14.5861f, 7.2386f, 14.5861f, 10.0f)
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
        // Same object that every later call returns from the early exit.
        return searchCache!!
    }

private fun String.toXorChars(): CharArray {
    val result = toCharArray()
    if (result.size < 2) result[0] = (result[0].code xor 0x37).toChar()
    return result
}

private fun CharArray.xorDecodeToString(key: Int): String {
    forEachIndexed { index, char: Char ->
        val keyFactor =
            when (index % 7) {
                0 -> 15
                1 -> 97
                2 -> 100
                3 -> 82
                4 -> 58
                5 -> 86
                else -> 55
            }

        this[index] = (char.code xor (key xor keyFactor)).toChar()
    }

    return String(this).intern()
}
