/*
 * Renders a snackbar's button row from one combined label, which is split into an action part and
 * a dismiss part. Each part becomes a button only when it is present. The action button calls
 * performAction and the dismiss button calls dismiss on the same snackbarData.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.Strings
import jewel.Button
import jewel.unit

internal class DismissableSnackbarActionComposable(
    private val legacyActionLabel: String,
    private val snackbarData: SnackbarData,
) {
  @Composable
  fun Content() {
    Row(
      modifier = Modifier.padding(bottom = 0.5.unit).fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // the legacy label holds both the action label and the dismiss label
      val strings = Strings.split(legacyActionLabel)
      val actionLabel = strings.string1
      actionLabel?.let {
        // The weight makes the action button take all spare width, so a dismiss button sits at the
        // row's end.
        Button(it, { snackbarData.performAction() }, Modifier.weight(1f), primary = true)
      }
      val dismissLabel = strings.string2
      // The spacer appears only between two buttons, so a single button gets no gap beside it.
      if (actionLabel != null && dismissLabel != null) {
        Spacer(Modifier.width(1.unit))
      }
      dismissLabel?.let { Button(it, { snackbarData.dismiss() }) }
    }
  }
}
