/*
 * Builds clickable "what's new" links for an installed tool and for the app itself, each recording
 * an analytics event through the statistics manager and then navigating to the matching screen.
 * Navigator, i18n and statistics manager come from composition locals. Link labels and i18n keys
 * are looked up by index in a string table built once from length-prefixed segments by XOR-ing
 * each character.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import navigation.Screen
import navigation.LocalNavigator

/**
 * Shows a link for an installed tool; the target is the pending update's feed item when one exists
 * and is not ignored, otherwise the installed feed item.
 */
@Composable
fun WhatsNewInToolLink(tool: ApplicationManagerModelLocalEntryModel, sourceForFUS: EventSource, ignoreAvailableUpdate: Boolean = false, distinguishBuilds: Boolean = false) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  val manager = LocalStatisticsManager.current

  val installedFeedItem = tool.feedItem
  val updateFeedItem = (if (ignoreAvailableUpdate) null else tool.defaultUpdate?.feedItem)?.let { ApplicationManagerModelRemoteFeedItem.fromFeedItem(it) }
  // Label choice: with installed 2.0 and update 2.0, distinguishBuilds true picks the build-based
  // label, false falls to the version label.
  val string = when {
    updateFeedItem == null -> i18n.tr(whatsNewLinkStrings[13])
    installedFeedItem.version == updateFeedItem.version && distinguishBuilds -> i18n.tra(whatsNewLinkStrings[8], whatsNewLinkStrings[6] to updateFeedItem.build)
    else -> i18n.tra(whatsNewLinkStrings[7], whatsNewLinkStrings[3] to updateFeedItem.version)
  }

  Link(
    text = string,
    style = MaterialTheme.typography.body2,
    onClick = {
      manager.whatsNew(EventAction.Open, EventGenerator.Mouse, updateFeedItem ?: installedFeedItem, sourceForFUS)
      navigator.navigate(Screen.WhatsNewInInstalledTool(updateFeedItem ?: installedFeedItem, ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId), tool.isDetected))
    }
  )
}

/**
 * Shows a link for an available app update and logs the update's version with a fixed settings
 * source.
 */
@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
  val navigator = LocalNavigator.current
  val manager = LocalStatisticsManager.current
  val i18n = LocalI18n.current

  Link(
    text = i18n.tra(whatsNewLinkStrings[5], whatsNewLinkStrings[12] to availableUpdate.version),
    style = MaterialTheme.typography.body2,
    onClick = {
      manager.whatsNew(EventAction.Open, EventGenerator.Mouse, availableUpdate.version, EventSource.ToolboxSettings)
      navigator.navigate(Screen.WhatsNewInApp(availableUpdate))
    }
  )
}

// Encoded strings, decoded once at class load. Each segment holds length-prefixed encoded chunks.
private val whatsNewLinkStrings: Array<String> = run {
  // Indices missing after decoding become "", so lookups up to 14 never go out of bounds.
  val decoded = ArrayList<String>(15)
  decodeSegment("", 29, 29, decoded)
  decodeSegment("", 10, 26, decoded)
  Array(15) { decoded.getOrElse(it) { "" } }
}

/**
 * The first chunk's length is firstLength; after each chunk, the next character's code gives the
 * following chunk's length.
 */
private fun decodeSegment(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
  var length = firstLength
  var index = -1
  while (data.isNotEmpty()) {
    // The increment skips the length character, or moves from -1 to 0 on the first pass.
    index++
    out.add(decodeChars(key, unmaskSingleChar(data.substring(index, index + length))))
    index += length
    if (index >= data.length) return
    length = data[index].code
  }
}

private fun unmaskSingleChar(s: String): CharArray {
  val chars = s.toCharArray()
  // Only one-character chunks get this extra XOR before the main pass.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x1A).toChar()
  }
  return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
  for (i in chars.indices) {
    // The mask repeats every seven positions, so position 8 reuses position 1's mask.
    val mask = when (i % 7) {
      0 -> 113
      1 -> 6
      2 -> 73
      3 -> 110
      4 -> 55
      5 -> 87
      else -> 26
    }
    chars[i] = (chars[i].code xor (key xor mask)).toChar()
  }
  // Interning makes equal decoded strings share one instance.
  return String(chars).intern()
}
