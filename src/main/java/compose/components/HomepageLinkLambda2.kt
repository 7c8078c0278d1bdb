package compose.components

import androidx.compose.runtime.Composer

internal class HomepageLinkLambda2(
        private val productName: String,
        private val url: String,
        private val onClick: Function0<Unit>,
        private val changedBits: Int,
        private val defaultBits: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        HomepageLink(productName, url, onClick, composer, changedBits or 1, defaultBits)
    }
}
