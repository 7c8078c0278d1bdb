/*
 * Shows the uninstall label in the theme's error colour by providing it as LocalContentColor
 * around a new ManuallyInstalledToolUninstallText, whose Text uses that colour by default.
 */
package components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

class ManuallyInstalledToolUninstallItem(
    private val i18n: I18n
  ){
    @Composable
    operator fun invoke(scope: RowScope) = CompositionLocalProvider(
      LocalContentColor provides MaterialTheme.colors.error) {
        ManuallyInstalledToolUninstallText(
          i18n
        ).invoke()
    }
}
