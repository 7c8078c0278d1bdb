/*
 * Holds one tab item's title, optional badge, scroll and enabled flags, padding, modifier and
 * composable content as immutable constructor values.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class TabSwitchItem(
	val title: String,
	val modifier: Modifier = Modifier,
	val badge: String? = null,
	val scrollable: Boolean = true,
	val enabled: Boolean = true,
	val contentPadding: PaddingValues = defaultTabSwitchContentPadding,
	val content: @Composable () -> Unit,
)
