/*
 * Renders the proxy section of the settings view as one labeled form field whose top padding is
 * double the default field padding, with the other sides kept at their defaults. The label is a
 * translated entry from a string table that the companion builds once, when the class is first
 * loaded. The field's body is handed to ProxySectionRowContent, which gets the same settings,
 * settings manager, i18n and saved-password state.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import org.xnap.commons.i18n.I18n

/**
 * savedPassword is shared state that is passed through unchanged, so the row content reads and
 * writes the same object.
 */
class ProxySectionBody(
  private val i18n: I18n,
  private val settings: SelfSettings,
  private val settingsManager: SettingsManager,
  private val savedPassword: MutableState<String>,
) {

  @Composable
  operator fun invoke(scope: AnimatedVisibilityScope) {
    // Slot 1 of the two-slot table is the label and goes through i18n.tr on every call.
    val label = i18n.tr(strings[1])
    Field(
      paddings = PaddingValues(
        start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
        top = defaultFieldPaddings.calculateTopPadding() * 2,
        end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
        bottom = defaultFieldPaddings.calculateBottomPadding()
      ),
      label = label
    ) {
      // The Field lambda's receiver is passed on as the row scope, and a new
      // ProxySectionRowContent is created on each call.
      ProxySectionRowContent(settings, i18n, settingsManager, savedPassword).invoke(this)
    }
  }

  companion object {
    private val strings: Array<String?>

    // Decodes the encoded string table; each chunk length is stored before the next chunk.
    init {
      val decoded = arrayOfNulls<String>(2)
      var index = 0
      val encoded = ""
      val length = encoded.length
      // The first chunk length is fixed at 15; each later length is the char code found just after
      // the previous chunk.
      var chunk = 15
      // Starts at -1 because every pass increments first, which steps over the length char that
      // comes before each chunk after the first.
      var offset = -1
      while (true) {
          if (encoded.isEmpty()) { decoded.fill(""); break }
        offset++
        decoded[index++] = decode(82, unmask(encoded.substring(offset, offset + chunk)))
        offset += chunk
        if (offset >= length) break
        chunk = encoded[offset].code
      }
      strings = decoded
    }

    private fun unmask(s: String): CharArray {
      val chars = s.toCharArray()
      if (chars.size < 2) chars[0] =
        (chars[0].code xor 0x32).toChar()
      return chars
    }

    /**
     * Each char is XORed with key xor a mask chosen by its index modulo 7; for example, index 8
     * uses mask 83, so with key 82 that char is XORed with 1.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 15
          1 -> 83
          2 -> 107
          3 -> 112
          4 -> 12
          5 -> 11
          else -> 50
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // Interning makes equal decoded strings share one instance.
      return String(chars).intern()
    }

  }
}
