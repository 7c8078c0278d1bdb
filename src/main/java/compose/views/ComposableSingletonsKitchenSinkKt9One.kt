package compose.views

internal object ComposableSingletonsKitchenSinkKt9One : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }
}
