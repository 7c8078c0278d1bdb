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

private var _copy: ImageVector? = null

private val strings: Array<String> = Array(2) { "" }

public val Icon.copy: ImageVector
    get() {
        if (_copy != null) return _copy!!
        _copy =
            ImageVector
                .Builder(
                    name = strings[0],
                    defaultWidth = 24.0.dp,
                    defaultHeight = 24.0.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                ).apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Companion.Butt,
                        strokeLineJoin = StrokeJoin.Companion.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.Companion.NonZero,
                    ) {
                        moveTo(19f, 5f)
                        horizontalLineTo(9f)
                        verticalLineTo(15f)
                        horizontalLineTo(19f)
                        verticalLineTo(5f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Companion.Butt,
                        strokeLineJoin = StrokeJoin.Companion.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.Companion.NonZero,
                    ) {
                        moveTo(5f, 9f)
                        horizontalLineTo(7f)
                        verticalLineTo(17f)
                        horizontalLineTo(15f)
                        verticalLineTo(19f)
                        horizontalLineTo(5f)
                        verticalLineTo(9f)
                        close()
                    }
                }.build()
        return _copy!!
    }
