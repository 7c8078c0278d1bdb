package com.jetbrains.toolbox.demo

import java.awt.GraphicsConfiguration
import java.awt.Rectangle

internal object DisplaySizeLambda : (GraphicsConfiguration) -> CharSequence {

    override fun invoke(`value`: GraphicsConfiguration): CharSequence {
        val bounds: Rectangle = `value`.getBounds()
        val boundsText: String = bounds.toString()
        return boundsText
    }
}
