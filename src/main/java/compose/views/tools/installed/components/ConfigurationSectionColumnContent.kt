/*
 * Builds the content of a column that shows a description entry and a link button. Clicking the
 * button records a UI counter event. It then launches a coroutine that asks the application
 * manager to open the user VM options file for the tool's application type and channel. The
 * displayed texts are i18n translations of entries that decodeStrings unpacks from
 * length-prefixed, XOR-encoded tables when the file loads.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton
import compose.components.form.DescriptionEntry

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

internal fun ConfigurationSectionColumnContent(
  i18n: I18n,
  statisticsManager: StatisticsManager,
  applicationManager: ApplicationManager,
  tool: ApplicationManagerModelLocalEntryModel,
  osIntegration: OSIntegrationManager,
): @Composable ColumnScope.() -> Unit = {
  DescriptionEntry(
    i18n.tr(messages[1]),
  )

  DescriptionEntry {
    LinkButton(
      i18n.tr(linkLabels[1]),
      {
        // The event is recorded synchronously, before the coroutine starts, so it is counted no
        // matter how opening the file turns out.
        statisticsManager.event(Counters.UI.VMOptions, EventAction.Open + EventGenerator.Mouse)
        // GlobalScope keeps the file opening off the click handler and independent of the
        // composition's lifetime.
        GlobalScope.launch {
          applicationManager.openUserVmOptionsFile(
            tool.feedItem.applicationType,
            tool.channelId,
            osIntegration,
          )
        }
      },
    )
  }
}

private val messages: Array<String> =
  decodeStrings("", 3, '>'.code, 30, 0x30, intArrayOf(73, 47, 30, 71, 96, 48, 48))

private val linkLabels: Array<String> =
  decodeStrings("", 3, '\u0016'.code, 34, 0x14, intArrayOf(22, 21, 55, 62, 16, 29, 20))

/**
 * Splits [packed] into encoded entries, each prefixed by its length (the first
 * length is passed in), and decodes every entry.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeStrings(
  packed: String,
  count: Int,
  firstLength: Int,
  key: Int,
  singleCharMask: Int,
  keys: IntArray,
): Array<String> {
  val result = arrayOfNulls<String>(count)
  var index = 0
  var length = firstLength
  var start = -1
  if (packed.isEmpty()) return Array(count) { "" }
  // Each pass decodes one entry. The character that follows an entry holds the next entry's
  // length, and start++ skips it. For example, with firstLength 3 the first entry is substring(0,
  // 3), and the next length is packed[3].code. More entries than count make result[index++] throw.
  while (true) {
    start++
    result[index++] = decode(key, keys, toChars(packed.substring(start, start + length), singleCharMask))
    start += length
    if (start >= packed.length) {
      break
    }
    length = packed[start].code
  }
  return result as Array<String>
}

private fun toChars(value: String, singleCharMask: Int): CharArray {
  val chars = value.toCharArray()
  if (chars.size < 2) {
    // Only one-character entries get this extra XOR with singleCharMask.
    chars[0] = (chars[0].code xor singleCharMask).toChar()
  }
  return chars
}

private fun decode(key: Int, keys: IntArray, chars: CharArray): String {
  for (i in chars.indices) {
    // The key table repeats every seven characters, so keys must hold at least seven values.
    chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
  }
  return String(chars).intern()
}
