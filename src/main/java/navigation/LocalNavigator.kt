package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.demo.LocalI18n
import compose.navigation.Navigator

/**
 * Composition local for [Navigator] instance.
 * The default value throws when no navigator is provided.
 * */
val LocalNavigator: ProvidableCompositionLocal<Navigator> = compositionLocalOf<Navigator> {
    // Reading the current value without a provider throws IllegalStateException, so callers must
    // be composed under a Navigator provider.
    error("")
}

/**
 * Label for the back button, taken from [Navigator.previousScreen]
 * */
val Navigator.backLabel: String
    @Composable get() {
        val i18n = LocalI18n.current
        return when {
            // On the main screen the label is the translated tab name. Otherwise it is the
            // previous screen's title, or a translated fallback when there is none.
            previousScreen == Screen.Main -> i18n.tr(mainPageTab.name)
            else -> previousScreen?.title ?: i18n.tr("")
        }
    }
