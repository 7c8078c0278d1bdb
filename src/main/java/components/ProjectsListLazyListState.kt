/*
 * Each invoke builds a new scroll state at the first item with zero offset.
 */
package components

import androidx.compose.foundation.lazy.LazyListState

object ProjectsListLazyListState: Function0<LazyListState> {
	override operator fun invoke(): LazyListState = LazyListState(
		firstVisibleItemIndex = 0,
		firstVisibleItemScrollOffset = 0
	)
}
