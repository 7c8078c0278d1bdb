package components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import jewel.unit

@Composable
fun ColumnHeader(title: String, count: Int, displayCount: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(title)

        // The count fades in and out with displayCount.
        FadeInOut(
            displayCount
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(modifier = Modifier.width(0.75.unit))

                SecondaryText(
                    text = "$count",
                    style = MaterialTheme.typography.subtitle2
                )
            }
        }
    }

}
