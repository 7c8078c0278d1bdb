/*
 * Pairs a light and a dark color and picks one based on the Material theme when called inside
 * composition. The companion also holds a shared, mutable Screen array with five slots.
 */
package unnamed

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import navigation.Screen

class FeatureColor(
    light: Color,
    dark: Color
) {
    val light: Color
    val dark: Color

    init {
        this.light = light
        this.dark = dark
    }

    @Composable
    fun current() = if (MaterialTheme.colors.isLight) light else dark

    companion object {
        // Shared array, allocated when the class is initialized
        @JvmStatic
        var screens: Array<Screen?>? = null

        /**
         * Fills screens with five nulls when the class initializes, unless it is already set.
         */
        init {
            if (screens == null) {
                screens = arrayOfNulls(5)
            }
        }
    }
}
