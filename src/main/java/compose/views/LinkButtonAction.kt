/*
 * No-argument callback whose invoke runs an empty method. LinkButtonWithAction passes it as its
 * LinkButton's click handler.
 */
package compose.views

internal object LinkButtonAction : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }

}
