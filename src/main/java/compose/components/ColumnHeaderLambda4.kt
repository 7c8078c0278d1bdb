package compose.components

internal object ColumnHeaderLambda4 : () -> Unit {
    override fun invoke() {
    }
}
