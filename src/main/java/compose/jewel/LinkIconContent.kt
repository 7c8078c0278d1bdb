/*
 * Holds the icon content for a link that is not hovered: the same padded external-link icon as the
 * hovered variant, drawn in the theme's secondary color.
 */
package compose.jewel

import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import jewel.ExternalLinkIcon
import jewel.unit

internal val externalLinkIconContent: @Composable () -> Unit = {
    ExternalLinkIcon(Modifier.padding(start = 0.25.unit))
}

/**
 * The String argument is ignored. Only the content color differs from the hovered version, which
 * uses LINK_HOVER_COLOR.
 */
internal val linkIconContent: @Composable (String) -> Unit = { _ ->
    CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colors.secondary,
        LocalTextStyle provides MaterialTheme.typography.body1,
        content = externalLinkIconContent,
    )
}
