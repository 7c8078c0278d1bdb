package compose.views

internal object KitchenSink25Click : () -> Unit {
    override fun invoke() {
    }
}
