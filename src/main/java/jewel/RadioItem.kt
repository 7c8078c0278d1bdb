/*
 * Bundles a typed value with optional description text and color, an enabled flag, and composable
 * content.
 */
package jewel

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Equality and copy, generated for the data class, cover all five fields, including the content
 * lambda.
 */
public data class RadioItem<T>(
    val value: T,
    val description: String? = null,
    val descriptionColor: Color? = null,
    val enabled: Boolean = true,
    val content: @Composable () -> Unit,
)
