package compose.components.snackbars

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalContentColor
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.Composable

// ripple based on the content color
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun SnackbarRippleTheme(): RippleConfiguration = RippleConfiguration(color = LocalContentColor.current)
