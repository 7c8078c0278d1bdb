/*
 * Composition local for self settings; reading it with no provided value throws through error.
 */
package compose

import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.datamodel.SelfSettings

val AppSettings = compositionLocalOf<SelfSettings> {
    error(errorMessage)
}

private val errorMessage = ""
