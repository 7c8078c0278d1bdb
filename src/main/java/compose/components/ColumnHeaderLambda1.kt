package compose.components

internal object ColumnHeaderLambda1 : () -> Unit {
    override fun invoke() {
    }
}
