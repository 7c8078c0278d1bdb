/*
 * Gives each tab a display title by translating its name with the i18n instance provided to the
 * current composition.
 */
package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

val Tab.title: String
    @Composable get() {
        val i18n = LocalI18n.current
        // The tab's name is the translation key, so renaming a tab changes which translation is
        // looked up.
        return i18n.tr(this.name)
    }

/**
 * Marks the tab label keys for gettext extraction
 * */
@Suppress("unused")
private fun i18nMarkers() {
    i18n.tr("")
    i18n.tr("")
}
