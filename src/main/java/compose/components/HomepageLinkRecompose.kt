/*
 * Callable wrapper whose composable invoke renders HomepageLink from the stored product name, URL
 * and click handler.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class HomepageLinkRecompose(
        private val productName: String,
        private val url: String,
        private val onClick: Function0<Unit>,
        private val changedBits: Int,
        private val defaultBits: Int
) {
    @Composable
    operator fun invoke() {
        HomepageLink(productName, url, onClick)
    }
}
