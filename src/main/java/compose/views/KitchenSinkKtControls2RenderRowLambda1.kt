package compose.views

internal object KitchenSinkKtControls2RenderRowLambda1 : () -> Unit {
    override fun invoke() {
    }
}
