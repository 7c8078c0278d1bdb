@file:JvmName("CheckmarkKt")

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

private var _checkmark: ImageVector? = null

private val decodedStrings: Array<String> = Array(2) { "" }

val Icon.checkmark: ImageVector
    get() {
        if (_checkmark != null) {
            return _checkmark!!
        }
        _checkmark =
            Builder(
                    name = decodedStrings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24.0f,
                    viewportHeight = 24.0f,
                )
                .apply {
                    path(
                        fill = SolidColor(Color(0xFF19191C)),
                        stroke = null,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = Butt,
                        strokeLineJoin = Miter,
                        strokeLineMiter = 4.0f,
                        fillAlpha = 1.0f,
                        strokeAlpha = 1.0f,
                        pathFillType = EvenOdd,
                    ) {
                        moveTo(8.416f, 20.414f)
                        lineTo(2.293f, 14.291f)
                        lineTo(3.707f, 12.877f)
                        lineTo(8.416f, 17.586f)
                        lineTo(21.209f, 4.793f)
                        lineTo(22.623f, 6.207f)
                        lineTo(8.416f, 20.414f)
                        close()
                    }
                }
                .build()
        return _checkmark!!
    }
