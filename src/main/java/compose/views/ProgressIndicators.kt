/*
 * Shows ten determinate progress bars filled from 10% to 100%, then one indeterminate bar, side by
 * side in a top-aligned row.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import jewel.ProgressIndicator
import jewel.unit

object ProgressIndicators {

  @Composable
  operator fun invoke(scope: RowScope): Unit {
    scope.apply {

      // 2.unit is 16 dp, since unit multiplies by 8.
      Row(
          horizontalArrangement = Arrangement.spacedBy(
              2.unit),
          verticalAlignment = Alignment.Top
      ) {
        (1..10).forEach { i ->
          ProgressIndicator(i / 10f)
        }
        // With no argument, progress is null, and ProgressIndicator then draws an indeterminate
        // bar.
        ProgressIndicator()
      }
    }
  }
}
