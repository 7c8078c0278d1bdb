/*
 * Adapts a ListItem into lazy-list item content, always rendering it with false.
 */
package components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun lazyItemContent(item: ListItem): @Composable LazyItemScope.() -> Unit = {
    item.content(false)
}
