/*
 * Handles a string chosen from a menu for a manually installed tool by comparing it against four
 * decoded action keys. Each key starts a different call on the entry's application type and
 * channel, or on the entry itself. Three branches run in GlobalScope coroutines, so invoke returns
 * before they finish. After the dispatch, the selection is mapped to analytics data and logged
 * only when that mapping yields an item. The keys are decoded once, when the companion object is
 * initialized.
 */
package components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.SelectedItem
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ManuallyInstalledToolSelection(
  private val snackbarManager: SnackbarManager,
  private val applicationManager: ApplicationManager,
  private val entry: ApplicationManagerModelLocalEntryModel,
  private val osIntegration: OSIntegrationManager,
  private val statisticsManager: StatisticsManager,
  private val event: Counters.UI,
  private val eventData: EventData
) : (String) -> Unit {
  override fun invoke(selectedValue: String) {
    // Matching uses string equality with the decoded keys. A value that matches none runs no
    // action, but it can still be logged below.
    when (selectedValue) {
      actionKeys[3] -> {
        GlobalScope.launch {
          osIntegration.removeOsIntegration(entry.feedItem.applicationType, entry.channelId)
        }
      }
      actionKeys[1] -> {
        GlobalScope.launch {
          applicationManager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
        }
      }
      actionKeys[2] -> {
        // Unlike the other branches, this one is called directly rather than inside a launched
        // coroutine.
        confirmAndUninstall(snackbarManager, applicationManager, entry)
      }
      actionKeys[0] -> GlobalScope.launch { ManuallyInstalledToolOpenPathAction(osIntegration, entry)(this) }
    }

    // Logging is driven only by this mapping, not by whether a branch above matched.
    val item = SelectedItem.mapValueToEventData(selectedValue)
    if (item != null) {
      statisticsManager.event(
        event, eventData + EventAction.Action + item
      )
    }
  }

  companion object {
    private val actionKeys: Array<String> = decodeActionKeys()

    // Keys are stored in two packed segments; each piece after the first is prefixed by its length.
    private fun decodeActionKeys(): Array<String> {
      val keys = Array(4) { "" }
      var count = 0
      // Each triple holds a packed segment, the length of its first piece and the XOR key for that
      // segment. Pieces from every segment fill the shared array in order through count.
      for ((packed, firstLength, key) in listOf(Triple("", 2, 120), Triple("", 9, 78))) {
        var length = firstLength
        var position = 0
        // An empty segment ends the loop, so later segments are skipped too.
        if (packed.isEmpty()) break
        while (true) {
          keys[count++] = decodeKey(key, packed.substring(position, position + length))
          position += length
          if (position >= packed.length) break
          // The character after a piece holds the next piece's length as its code. For example,
          // code 5 means the next five characters form one key.
          length = packed[position].code
          position++
        }
      }
      return keys
    }

    private fun decodeKey(key: Int, text: String): String {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x14).toChar()
      }
      // Each character is XORed with key xor a mask chosen by its index modulo 7, so the mask
      // pattern repeats every seven characters.
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 10
          1 -> 56
          2 -> 82
          3 -> 56
          4 -> 110
          5 -> 87
          else -> 20
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      // Interning makes the result the same instance as any equal interned string.
      return String(chars).intern()
    }
  }
}
