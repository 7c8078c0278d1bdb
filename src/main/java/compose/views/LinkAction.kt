/*
 * Supplies a no-argument callback whose invoke runs an empty method, so calling it has no effect.
 */
package compose.views

internal object LinkAction : ()->Unit {
    override fun invoke(){
        doNothing()
    }
    fun doNothing(): Unit {
    }

}
