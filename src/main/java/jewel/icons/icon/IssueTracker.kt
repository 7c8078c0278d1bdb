package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.issueTracker: ImageVector
    get() {
        val current = _issueTracker
        if (current != null) {
            return current
        }
        val lookupStrings = lookupStrings

        _issueTracker = ImageVector.Builder(
            name = lookupStrings[1],
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(8.0f, 4.0f)
                horizontalLineTo(5.0f)
                verticalLineTo(6.0f)
                horizontalLineTo(10.0f)
                curveTo(10.0f, 4.8954f, 9.1046f, 4.0f, 8.0f, 4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(19.0f, 4.0f)
                horizontalLineTo(16.0f)
                curveTo(14.8954f, 4.0f, 14.0f, 4.8954f, 14.0f, 6.0f)
                horizontalLineTo(19.0f)
                verticalLineTo(4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(4.0f, 22.0f)
                verticalLineTo(18.0f)
                curveTo(4.0f, 16.8954f, 4.8954f, 16.0f, 6.0f, 16.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(4.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(18.0f, 16.0f)
                verticalLineTo(22.0f)
                horizontalLineTo(20.0f)
                verticalLineTo(18.0f)
                curveTo(20.0f, 16.8954f, 19.1046f, 16.0f, 18.0f, 16.0f)
                close()
            }
            path(fill = SolidColor(Color(0xFF19191C))) {
                moveTo(11.9995f, 5.9998f)
                curveTo(13.9855f, 5.9998f, 15.7821f, 7.1783f, 16.573f, 9.0f)
                horizontalLineTo(20.0f)
                verticalLineTo(11.0f)
                horizontalLineTo(17.0f)
                verticalLineTo(15.0f)
                curveTo(17.0f, 17.7614f, 14.7614f, 20.0f, 12.0f, 20.0f)
                curveTo(9.2386f, 20.0f, 7.0f, 17.7614f, 7.0f, 15.0f)
                verticalLineTo(11.0f)
                horizontalLineTo(4.0f)
                verticalLineTo(9.0f)
                horizontalLineTo(7.426f)
                curveTo(8.217f, 7.1783f, 10.0135f, 5.9998f, 11.9995f, 5.9998f)
                close()
            }
        }.build()

        return _issueTracker!!
    }

private var _issueTracker: ImageVector? = null

@Suppress("UNCHECKED_CAST")
private val lookupStrings: Array<String> = Array(2) { "" }
