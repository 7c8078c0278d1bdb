package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

internal class ToolLinksListLambda111(
        private val links: @Composable () -> Unit
) : Function2<SubcomposeMeasureScope, Constraints, MeasureResult>{
    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {

        val placeables = scope.subcompose(strings[0], links).map { it.measure(constraints) }

        val linkPadding = scope.run { LINK_PADDING.roundToPx() };

        var width = 0
        var height = 0
        for (placeable in placeables) {
            width = maxOf(width, placeable.width)
            height += placeable.height
        }
        if (placeables.size > 1) {
            height += linkPadding * (placeables.size - 1)
        }

        return scope.layout(width, height) {
            var y = 0
            placeables.forEachIndexed { i, placeable ->
                placeable.placeRelative(0, y)
                y += placeable.height
                if(i < placeables.size - 1) {
                    y += linkPadding
                }
            }
        }

    }

    companion object {
        private val strings: Array<String?> = Array(2) { "" }

    }
}
