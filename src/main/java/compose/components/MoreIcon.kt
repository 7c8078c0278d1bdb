package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import jewel.Icon
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.More

private val BOX_SIZE = getUnit(3)

@Composable
fun MoreIcon(
	contentDescription: String,
) {
	Icon(
		Icon.More,
		contentDescription,
		getUnit(2),
		BOX_SIZE
	)
}

@Composable
fun MoreIconHoverIndication(): Indication {
	return rememberRipple(
		bounded = false,
		radius = BOX_SIZE / 2
	)
}
