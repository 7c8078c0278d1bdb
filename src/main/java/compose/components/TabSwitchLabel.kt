package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import jewel.unit

// Tab label: text plus an optional badge drawn in the primary color
@Composable
internal fun TabSwitchLabel(text: String, fontWeight: FontWeight, badge: String?) = Row(
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.Start
) {
    Text(text, fontWeight = fontWeight, style = MaterialTheme.typography.subtitle2)
    if (badge != null) {
        // Zero-sized box so the badge does not change the label's measured size
        Box(
            withoutSizeConstraints(Modifier.requiredSize(0.unit)),
            contentAlignment = Alignment.TopStart
        ) {
            Text(badge, style = MaterialTheme.typography.body1, color = MaterialTheme.colors.primary, fontWeight = fontWeight)
        }
    }
}
