/*
 * Renders a settings card for the app itself. Its name, icon path, icon description and button
 * label come from three private string tables, each filled once, when its object is first used, by
 * XOR-decoding length-prefixed chunks. The button logs a mouse-triggered event to the statistics
 * manager and then asks the OS integration, in a coroutine, to open the log file. The what's-new
 * link appears only when the update info reports an available update with a non-null whats_new.
 */
package compose.views.settings.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import compose.components.WhatsNewInAppLink
import compose.components.layout.CARD_ICON_SIZE
import compose.components.layout.Card
import jewel.Button
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable()
fun AppCard(updates: UpdateInfo) {
  // Composition locals are read here, during composition, because the button's click lambda runs
  // later, outside composition, and can only use these captured values.
  val osIntegration = LocalOsIntegration.current
  val statisticsManager = LocalStatisticsManager.current
  val i18n = LocalI18n.current
  // The name comes from slot 4 of AppCardStrings, and the description slot delegates to
  // AppCardContent.
  Card(
      name = AppCardStrings.strings[4],
      description = { AppCardContent() },
      icon = {
        // The icon's path is hidden (empty); painterResource("") throws, so the card shows no icon then
        if (AppCardIconStrings.strings[1].isNotEmpty()) Image(painterResource(AppCardIconStrings.strings[1]),
            tra(i18n, AppCardIconStrings.strings[3],
                AppCardIconStrings.strings[2] to AppCardIconStrings.strings[0]),
            Modifier.size(CARD_ICON_SIZE, Dp.Unspecified))
      },
      action = {
        Button(i18n.tr(AppCardActionStrings.strings[1]), {statisticsManager.event(Counters.UI.SelfSettings, EventAction.Log.plus(EventGenerator.Mouse))
          // launch returns at once, so the click handler does not wait for the file to open. The
          // job runs in GlobalScope, so it is not tied to this card and keeps running if the card
          // leaves composition.
          GlobalScope.launch { osIntegration.openLogFile() }
        })
      },
      links = {
        if (updates.updateAvailable && updates.whats_new != null) WhatsNewInAppLink(updates)
      }
  )
}

// Decodes the string table used by AppCard in two passes over two encoded strings.
private object AppCardStrings {
  /**
   * Chunks are stored in read order, so the indices AppCard uses follow that order. The first
   * source is read as a 28-char chunk, then as chunks each preceded by one char whose code is the
   * chunk's length, all with key 32. When that source runs out, the second is read the same way,
   * except that its first chunk is 7 chars and every chunk uses key 109. A sixth chunk would
   * overflow the five slots.
   */
  val strings: Array<String> = run {
    val it = Array(5) {""}
    var it_0 = 0
    var string: String = ""
    var length: Int = string.length
    var charOffset: Int = 28
    var i: Int = -1
    if (string.isEmpty()) return@run it
    outer@ while (true) {
      var i2 = 32
      i += 1
      var string2: String = string.substring(i, i + charOffset)
      var phase = -1
      while (true) {
        it[it_0] = decode(i2, toXorChars(string2))
        it_0++
        i += charOffset
        when (phase) {
          0 -> {
            if (i >= length) {
              break@outer
            }
            charOffset = string[i].toInt()
          }
          else -> {
            if (i < length) {
              charOffset = string[i].toInt()
              continue@outer
            }
            string = ""
            length = string.length
            charOffset = 7
            i = 0 - 1
          }
        }
        i2 = 109
        i += 1
        string2 = string.substring(i, i + charOffset)
        phase = 0
      }
    }
    it
  }

  /**
   * Only a one-char chunk is changed here, by an extra XOR with 0x17. Longer chunks come back as
   * their plain char arrays.
   */
  fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].toInt() xor 0x17).toChar()
    }
    return chars
  }

  /**
   * Each char is XORed with key xor a mask chosen by its position mod 7, so positions 0 and 7
   * share a mask. Running the same key over the output restores the input. intern returns the
   * pooled String instance for equal text.
   */
  fun decode(key: Int, chars: CharArray): String {
    val length = chars.size
    var i = 0
    while (i < length) {
      chars[i] = (chars[i].toInt() xor (key xor (when (i % 7) {
        0 -> 0x0A
        1 -> 0x36
        2 -> 0x4B
        3 -> 0x6D
        4 -> 0x75
        5 -> 0x54
        else -> 0x17
      }))).toChar()
      i++
    }
    return String(chars).intern()
  }
}

/**
 * Uses the same two-source scheme as AppCardStrings, with four slots, an 11-char first chunk, keys
 * 93 then 86, and its own mask table. Slot 1 is the icon path that AppCard checks before loading
 * the image.
 */
private object AppCardIconStrings {
  val strings: Array<String> = run {
    val it = Array(4) {""}
    var it_0 = 0
    var string: String = ""
    var length: Int = string.length
    var charOffset: Int = 11
    var i: Int = -1
    if (string.isEmpty()) return@run it
    outer@ while (true) {
      var i2 = 93
      i += 1
      var string2: String = string.substring(i, i + charOffset)
      var phase = -1
      while (true) {
        it[it_0] = decode(i2, toXorChars(string2))
        it_0++
        i += charOffset
        when (phase) {
          0 -> {
            if (i >= length) {
              break@outer
            }
            charOffset = string[i].toInt()
          }
          else -> {
            if (i < length) {
              charOffset = string[i].toInt()
              continue@outer
            }
            string = ""
            length = string.length
            charOffset = 7
            i = 0 - 1
          }
        }
        i2 = 86
        i += 1
        string2 = string.substring(i, i + charOffset)
        phase = 0
      }
    }
    it
  }
  
  fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].toInt() xor 0x1D).toChar()
    }
    return chars
  }
  
  fun decode(key: Int, chars: CharArray): String {
    val length = chars.size
    var i = 0
    while (i < length) {
      chars[i] = (chars[i].toInt() xor (key xor (when (i % 7) {
        0 -> 0x4C
        1 -> 0xC
        2 -> 0x76
        3 -> 0x52
        4 -> 0x6B
        5 -> 0x1C
        else -> 0x1D
      }))).toChar()
      i++
    }
    return String(chars).intern()
  }
}

/**
 * Reads a single source: a 26-char chunk, then length-prefixed chunks, all with key 74, into two
 * slots. Slot 1 is the button label passed to i18n.tr.
 */
private object AppCardActionStrings {
  val strings: Array<String> = run {
    val it = Array(2) {""}
    var it_0 = 0
    var string: String = ""
    var length: Int = string.length
    var charOffset: Int = 26
    var i: Int = -1
    if (string.isEmpty()) return@run it
    while (true) {
      i += 1
      var string2: String = string.substring(i, i + charOffset)
      it[it_0] = decode(74, toXorChars(string2))
      it_0++
      i += charOffset
      if (i >= length) {
        break
      }
      charOffset = string[i].toInt()
    }
    it
  }
  
  fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].toInt() xor 0x26).toChar()
    }
    return chars
  }
  
  fun decode(key: Int, chars: CharArray): String {
    val length = chars.size
    var i = 0
    while (i < length) {
      chars[i] = (chars[i].toInt() xor (key xor (when (i % 7) {
        0 -> 0x7F
        1 -> 0x16
        2 -> 0x75
        3 -> 0x5E
        4 -> 0x1B
        5 -> 0x38
        else -> 0x26
      }))).toChar()
      i++
    }
    return String(chars).intern()
  }
}
