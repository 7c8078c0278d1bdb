/*
 * Exposes the Controls composable as a stored lambda value.
 */
package compose.views

import androidx.compose.runtime.Composable

internal val kitchenSinkControls: @Composable () -> Unit = {
    Controls()
}
