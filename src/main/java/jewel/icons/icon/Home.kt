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

private var cachedHome: ImageVector? = null

private val strings: Array<String> = Array(2) { "" }

public val Icon.home: ImageVector
    get() {
        if (cachedHome != null) return cachedHome!!
        cachedHome =
            ImageVector.Builder(
                    name = strings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        moveTo(12f, 3f)
                        lineTo(5f, 10f)
                        verticalLineTo(21f)
                        horizontalLineTo(10f)
                        verticalLineTo(15f)
                        curveTo(10f, 13.8954f, 10.8954f, 13f, 12f, 13f)
                        curveTo(13.1046f, 13f, 14f, 13.8954f, 14f, 15f)
                        verticalLineTo(21f)
                        horizontalLineTo(19f)
                        verticalLineTo(10f)
                        lineTo(12f, 3f)
                        close()
                    }
                }
                .build()
        return cachedHome!!
    }
