/*
 * Declares a top-level mutable, nullable IntArray that starts with one zero element.
 */
package androidx.compose.ui.graphics.vector

var intArray: IntArray? = IntArray(1)
