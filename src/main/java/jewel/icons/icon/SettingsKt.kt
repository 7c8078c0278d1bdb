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

private var settingsCache: ImageVector? = null

private val encodedStrings: Array<String> = Array(2) { "" }

val Icon.settings: ImageVector
    get() {
        if (settingsCache != null) return settingsCache!!
        settingsCache =
            ImageVector.Builder(
                    name = encodedStrings[1],
                    defaultWidth = 24.dp,
                    defaultHeight = 24.dp,
                    viewportWidth = 24f,
                    viewportHeight = 24f,
                )
                .apply {
                    addPath(
                        pathData =
                            PathBuilder()
                                .apply {
                                    moveTo(4.0f, 16.5651f)
                                    lineTo(12.0f, 21.1301f)
                                    lineTo(20.0f, 16.5651f)
                                    verticalLineTo(7.4351f)
                                    lineTo(12.0f, 2.8701f)
                                    lineTo(4.0f, 7.4351f)
                                    verticalLineTo(16.5651f)
                                    close()
                                    moveTo(12.0f, 7.5001f)
                                    curveTo(14.4853f, 7.5001f, 16.5f, 9.5148f, 16.5f, 12.0001f)
                                    curveTo(16.5f, 14.4854f, 14.4853f, 16.5001f, 12.0f, 16.5001f)
                                    curveTo(9.5147f, 16.5001f, 7.5f, 14.4854f, 7.5f, 12.0001f)
                                    curveTo(7.5f, 9.5148f, 9.5147f, 7.5001f, 12.0f, 7.5001f)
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
        return settingsCache!!
    }
