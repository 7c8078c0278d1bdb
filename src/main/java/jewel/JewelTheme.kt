/*
 * Applies Material theming to the given content, using the default dark or light color set chosen
 * by isDarkTheme and the default typography.
 */
package jewel

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

/**
 * Created once at file level and shared by every JewelTheme call, so recomposition does not
 * rebuild the colors.
 */
val lightTheme: Colors = lightColors()

val darkTheme: Colors = darkColors()

val jewelTypography: Typography = Typography()

@Composable
fun JewelTheme(isDarkTheme: Boolean, content: @Composable () -> Unit) = MaterialTheme(
    colors = if (isDarkTheme) darkTheme else lightTheme,
    typography = jewelTypography,
    content = content,
)
