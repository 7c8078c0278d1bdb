/*
 * An integer x, y pair with value equality and a shared origin.
 */
package com.jetbrains.toolbox

data class Point(val x: Int, val y: Int) {
    companion object {
        val zero = Point(0, 0)
    }
}
