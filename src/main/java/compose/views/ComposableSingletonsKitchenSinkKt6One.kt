package compose.views

internal object ComposableSingletonsKitchenSinkKt6One : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }

}
