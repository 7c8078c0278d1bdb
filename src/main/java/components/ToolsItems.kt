/*
 * Renders every tool item in list order, passing true only to the item whose position equals
 * selectedIndex.value.
 */
package components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.ToolsItems(installedTools: List<ToolItem>, selectedIndex: MutableState<Int>) {
  installedTools.forEachIndexed { index, item ->
    item.content(selectedIndex.value == index)
  }
}
