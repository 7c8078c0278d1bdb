/*
 * Composable that shows the tool's display path as a single Text element within the caller's row.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

class DisplayPathContent(private val tool: ApplicationManagerModelLocalEntryModel) {
  @Composable
  fun invoke(scope: RowScope) {
    Text(tool.displayPath)
  }
}
