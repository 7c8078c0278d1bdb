/*
 * Handles a string chosen in the online tools popup. Only a value equal to the first decoded
 * selection key does anything, and any other value is ignored without logging. That case logs two
 * analytics events, then launches a coroutine that shows a removal confirmation snackbar. The
 * entry's application is uninstalled only when that snackbar result is exactly true. The selection
 * keys are decoded once, in the companion object.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventType
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OnlineToolSelection(
  private val statisticsManager: StatisticsManager,
  private val snackbarManager: SnackbarManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val applicationManager: ApplicationManager
) : (String) -> Unit {
  override fun invoke(selectedValue: String) {
    when (selectedValue) {
      selectionKeys[0] -> {
        statisticsManager.event(
          Counters.UI.OnlineToolsPopup,
          EventAction.Action + EventGenerator.Mouse + SelectedItem.Remove
        )
        // Both events are logged before confirmation is requested, so they are recorded even if
        // the snackbar result is not true.
        statisticsManager.event(
          Counters.UI.Tools,
          EventAction.Uninstall + EventGenerator.Mouse + EventType.Online
        )

        GlobalScope.launch {
          // Comparing with true treats both false and null results as a refusal.
          if (snackbarManager.showSnackbar(SnackbarInfo.confirmRemoval(entry.feedItem.name)) == true) {
            applicationManager.uninstallApplication(entry.feedItem.applicationType, entry.channelId)
          }
        }
      }
    }
  }
  companion object {
    private val selectionKeys: Array<String> = decodeSelectionKeys()

    // Keys are stored packed; each piece after the first is prefixed by its length.
    private fun decodeSelectionKeys(): Array<String> {
      val keys = Array(2) { "" }
      var count = 0
      val packed = ""
      if (packed.isEmpty()) return keys
      var length = 9
      var position = 0
      // After the first piece of length 9, each later piece is preceded by a character whose code
      // gives its length.
      while (true) {
        keys[count++] = decodeKey(75, packed.substring(position, position + length))
        position += length
        if (position >= packed.length) break
        length = packed[position].code
        position++
      }
      return keys
    }

    private fun decodeKey(key: Int, text: String): String {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        // A one-character input is first XORed with an extra constant, before the per-position
        // masks below are applied.
        chars[0] = (chars[0].code xor 0x43).toChar()
      }
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 45
          1 -> 119
          2 -> 79
          3 -> 73
          4 -> 113
          5 -> 15
          else -> 67
        }
        // Each character is XORed with key xor a mask picked by its index modulo 7.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
