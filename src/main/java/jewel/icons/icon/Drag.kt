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

public val Icon.drag: ImageVector
    get() {
        val cached: ImageVector? = cachedDrag
        if (cached != null) return cached

        val vector = ImageVector.Builder(
            name = strings[0],
            defaultWidth = 24.dp, defaultHeight = 24.dp,
            viewportWidth = 24f, viewportHeight = 24f
        ).apply {
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(8.5f, 7.0f)
                curveTo(9.6046f, 7.0f, 10.5f, 6.1046f, 10.5f, 5.0f)
                curveTo(10.5f, 3.8954f, 9.6046f, 3.0f, 8.5f, 3.0f)
                curveTo(7.3954f, 3.0f, 6.5f, 3.8954f, 6.5f, 5.0f)
                curveTo(6.5f, 6.1046f, 7.3954f, 7.0f, 8.5f, 7.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(8.5f, 14.0f)
                curveTo(9.6046f, 14.0f, 10.5f, 13.1046f, 10.5f, 12.0f)
                curveTo(10.5f, 10.8954f, 9.6046f, 10.0f, 8.5f, 10.0f)
                curveTo(7.3954f, 10.0f, 6.5f, 10.8954f, 6.5f, 12.0f)
                curveTo(6.5f, 13.1046f, 7.3954f, 14.0f, 8.5f, 14.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(8.5f, 21.0f)
                curveTo(9.6046f, 21.0f, 10.5f, 20.1046f, 10.5f, 19.0f)
                curveTo(10.5f, 17.8954f, 9.6046f, 17.0f, 8.5f, 17.0f)
                curveTo(7.3954f, 17.0f, 6.5f, 17.8954f, 6.5f, 19.0f)
                curveTo(6.5f, 20.1046f, 7.3954f, 21.0f, 8.5f, 21.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(15.5f, 7.0f)
                curveTo(16.6046f, 7.0f, 17.5f, 6.1046f, 17.5f, 5.0f)
                curveTo(17.5f, 3.8954f, 16.6046f, 3.0f, 15.5f, 3.0f)
                curveTo(14.3954f, 3.0f, 13.5f, 3.8954f, 13.5f, 5.0f)
                curveTo(13.5f, 6.1046f, 14.3954f, 7.0f, 15.5f, 7.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(15.5f, 14.0f)
                curveTo(16.6046f, 14.0f, 17.5f, 13.1046f, 17.5f, 12.0f)
                curveTo(17.5f, 10.8954f, 16.6046f, 10.0f, 15.5f, 10.0f)
                curveTo(14.3954f, 10.0f, 13.5f, 10.8954f, 13.5f, 12.0f)
                curveTo(13.5f, 13.1046f, 14.3954f, 14.0f, 15.5f, 14.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.NonZero) {
                moveTo(15.5f, 21.0f)
                curveTo(16.6046f, 21.0f, 17.5f, 20.1046f, 17.5f, 19.0f)
                curveTo(17.5f, 17.8954f, 16.6046f, 17.0f, 15.5f, 17.0f)
                curveTo(14.3954f, 17.0f, 13.5f, 17.8954f, 13.5f, 19.0f)
                curveTo(13.5f, 20.1046f, 14.3954f, 21.0f, 15.5f, 21.0f)
                close()
            }
        }.build()
        cachedDrag = vector
        return vector
    }

private var cachedDrag: ImageVector? = null

private val strings: Array<String> = Array(2) { "" }
