/*
 * Linear progress bar: a progress fraction draws a determinate bar, and null draws an
 * indeterminate one.
 */
package jewel

import androidx.compose.material.LinearProgressIndicator
import androidx.compose.runtime.Composable

@Composable
fun ProgressIndicator(progress: Float? = null) {
    if (progress != null) {
        LinearProgressIndicator(progress)
    } else {
        LinearProgressIndicator()
    }
}
