package components

// A no op action place holder.
internal object NoOpToolAction : () -> Unit {
    override fun invoke() {
        // do nothing, this is a placeholder action
    }
}
