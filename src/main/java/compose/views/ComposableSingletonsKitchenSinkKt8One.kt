package compose.views

internal object ComposableSingletonsKitchenSinkKt8One : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }

}
