/*
 * Keeps strong references to JNA callbacks so they stay reachable while native code may call them.
 * hold returns its argument, and drop removes one matching entry and reports whether it found one.
 */
package unnamed

import com.sun.jna.Callback

object NativeCallbackHolder {
    private val nativeCallbacks = mutableListOf<Callback>()

    fun <T : Callback> hold(callback: T): T {
        nativeCallbacks.add(callback)
        return callback
    }

    fun drop(callback: Callback): Boolean = nativeCallbacks.remove(callback)
}
