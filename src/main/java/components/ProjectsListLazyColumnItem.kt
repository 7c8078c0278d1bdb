/*
 * Renders one row of a lazy list, passing true to the item's content only when this row's index
 * equals the shared current index.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProjectsListLazyColumnItem(
    private val item: ListItem,
    private val index: Int,
    private val currentIndex: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        item.content(index == currentIndex.value)
    }
}
