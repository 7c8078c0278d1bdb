/*
 * Click handler whose invoke calls doNothing, a method with empty body.
 */
package compose.views

internal object DisabledLinkAction : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }
}
