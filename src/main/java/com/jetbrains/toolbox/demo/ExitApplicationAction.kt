/*
 * Action that terminates the JVM process with exit status zero.
 */
package com.jetbrains.toolbox.demo

import kotlin.system.exitProcess

internal val exitApplicationAction: () -> Unit = {
    exitProcess(0)
}
