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
            path(fill = SolidColor(Color(0xFF19191C)), fillAlpha = 1f, strokeAlpha = 1f, strokeLineWidth = 0f,
                    strokeLineCap = StrokeCap.Companion.Butt, strokeLineJoin = StrokeJoin.Companion.Miter, strokeLineMiter = 4f,
                    pathFillType = PathFillType.Companion.EvenOdd) {
                moveTo(11.9727f, 14.0f)
                lineTo(3.9727f, 5.0f)
                horizontalLineTo(19.9727f)
                lineTo(11.9727f, 14.0f)
                close()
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

private val strings: Array<String> = Array(2) { "" }
