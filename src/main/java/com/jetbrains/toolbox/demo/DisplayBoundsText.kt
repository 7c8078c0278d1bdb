/*
 * Turns a screen configuration into the text of its bounds rectangle.
 */
package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration

internal object DisplayBoundsText : (GraphicsConfiguration) -> CharSequence {

    override fun invoke(`value`: GraphicsConfiguration): CharSequence {
        return `value`.bounds.toString()
    }
}
