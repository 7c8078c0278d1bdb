/*
 * Registers a hotkey and its aliases for one action, and returns this modifier with a rich tooltip
 * that shows an optional description beside the hotkey's text.
 */
package compose.jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.unit
import unnamed.DisposableShortcutSubscription

@Composable
fun Modifier.shortcut(
  hotkey: Hotkey,
  tooltip: String? = null,
  action: () -> Unit
): Modifier {
  // The hotkey and each of its aliases trigger the same action
  DisposableShortcutSubscription(Unit, {
    addShortcut(hotkey, true, action)
    hotkey.aliases.forEach { addShortcut(it, true, action) }
  })
  return tooltip {
    RichTooltip {
      // A row with the tooltip description and the shortcut on the right
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        // With a null tooltip, the row holds only the hotkey text, with no padding before it.
        if (tooltip != null) {
          Text(
            text = tooltip,
            modifier =
              Modifier.alignByBaseline()
                .padding(end = 1.unit)
          )
        }
        // Both texts align by baseline, so they share one text line even though the row aligns its
        // children to the top.
        SecondaryText(
          hotkey.toString(),
          Modifier.alignByBaseline()
        )
      }
    }
  }
}
