/*
 * Shows the self-update banner inside an animated visibility scope, drawing the main update button
 * in a dark Jewel theme with an update-now action.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import jewel.JewelTheme
import org.xnap.commons.i18n.I18n

class SelfUpdateBanner(
  private val updateManager: UpdateManager,
  private val i18n: I18n,
  private val selfUpdates: UpdateInfo
) {
  @Composable
  fun AnimatedVisibilityScope.Content() {
    // Not wrapped in remember, so every recomposition makes a new action object.
    val updateNow = UpdateNowAction(updateManager)

    JewelTheme(
      isDarkTheme = true
    ) {
      // The first call builds the button and the trailing call emits it.
      MainUpdateButton(i18n, selfUpdates, updateNow)()
    }
  }
}
