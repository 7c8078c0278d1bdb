/*
 * Passes its checked state, callback, modifier and enabled flag straight to Material's Switch.
 */
package jewel

import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Toggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) = Switch(checked, onCheckedChange, modifier, enabled)
