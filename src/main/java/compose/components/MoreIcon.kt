/*
 * Draws the more icon and builds a matching unbounded ripple, both sized from the shared BOX_SIZE.
 */
package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.more

private val BOX_SIZE = 3.unit

@Composable
fun MoreIcon(
	contentDescription: String,
) {
	Icon(
		Icon.more,
		contentDescription,
		2.unit,
		BOX_SIZE
	)
}

@Composable
fun MoreIconHoverIndication(): Indication {
	// The radius is half of BOX_SIZE, so the ripple's diameter equals the size passed to Icon.
	return ripple(
		bounded = false,
		radius = BOX_SIZE / 2
	)
}
