package jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/**
 * Load an icon from ImageVector.
 *
 * This calls material.Icon, you can config it as you want.
 *
 * @param imageSize size of icon
 * @param boxSize size of the box around the icon
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    imageSize: Dp = Dp.Unspecified,
    boxSize: Dp = Dp.Unspecified,
    boxModifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) = Box(boxModifier.size(boxSize),
	contentAlignment = Alignment.Center){
		Icon(
			imageVector,contentDescription,imageModifier.size(imageSize),tint = tint
		)
}
