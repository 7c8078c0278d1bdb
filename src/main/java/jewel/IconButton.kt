/*
 * Renders an Icon as an unbounded-ripple button, with the click handling, hover highlight and hand
 * cursor all attached to the icon's box. A single interaction source feeds both the click
 * indication and the hover indication, and the ripple radius defaults from the button's sizes.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified

import compose.components.decorations.hoverIndication
import compose.jewel.Cursor
import compose.jewel.cursor

/**
 * The default indication is computed from the size and imageSize arguments, so passing a custom
 * indication skips that radius logic entirely.
 */
@Composable
fun IconButton(
    imageVector: ImageVector,
    imageSize: Dp = Dp.Unspecified,
    size: Dp = Dp.Unspecified,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    indication: Indication? = ripple(
        bounded = false,
        radius = getIndicationRadius(size, imageSize)
    ),
) {
    // Remembered so the same source survives recomposition; clickable and hoverIndication must
    // share it to react to the same press and hover events.
    val interactionSource = remember { MutableInteractionSource() }

    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        imageSize = imageSize,
        boxSize = size,
        boxModifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = indication,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .hoverIndication(source = interactionSource, enabled = enabled)
            .cursor(Cursor.Hand),
        tint = tint,
    )
}

// Half of the box size if set, else half of the image size, else unspecified.
private fun getIndicationRadius(boxSize: Dp, imageSize: Dp): Dp {
    // Box size wins even when an image size is also given: size 24.dp with imageSize 16.dp gives
    // 12.dp, while only imageSize 16.dp gives 8.dp.
    return when {
        boxSize.isSpecified -> boxSize / 2

        imageSize.isSpecified -> imageSize / 2

        else -> Dp.Unspecified
    }
}
