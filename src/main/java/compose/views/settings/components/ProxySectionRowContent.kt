/*
 * Lays out the proxy credential inputs as a top-aligned column: a username input bound to
 * settings.proxy.auth.username and a masked password input bound to the shared savedPassword
 * state. Edits go through UsernameChangeHandler and PasswordChangeHandler, which get the settings
 * manager and, for the password, the same state object, so what the fields show depends on those
 * handlers. Placeholders come from a companion string table that is built once at class load from
 * two blocks decoded with different keys.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

class ProxySectionRowContent(
  private val settings: SelfSettings,
  private val i18n: I18n,
  private val settingsManager: SettingsManager,
  private val savedPassword: MutableState<String>,
) {

  /**
   * The RowScope argument is not used, so the column is built the same way wherever it is called
   * from.
   */
  @Composable
  operator fun invoke(scope: RowScope) =
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      Input(
        settings.proxy.auth.username,
        onValueChange = UsernameChangeHandler(settingsManager),
        placeholder = i18n.tr(strings[3])
      )
      Input(
        savedPassword.value,
        onValueChange = PasswordChangeHandler(settingsManager, savedPassword),
        placeholder = i18n.tr(strings[4]),
        visualTransformation = PasswordVisualTransformation()
      )
    }

  companion object {
    private val strings: Array<String?>

    // Decodes the encoded string table, stored as two blocks with different keys;
    // each chunk length is stored before the next chunk.
    init {
      val decoded = arrayOfNulls<String>(8)
      var index = 0
      var encoded = ""
      var length = encoded.length
      // The first block starts with a 28-char chunk and key 68; the second block restarts with a
      // 56-char chunk and key 63.
      var chunk = 28
      var offset = -1
      var key = 68
      var secondBlock = false
      while (true) {
          if (encoded.isEmpty()) { decoded.fill(""); break }
        offset++
        decoded[index++] = decode(key, unmask(encoded.substring(offset, offset + chunk)))
        offset += chunk
        // While chars remain in the current block, the next chunk length is read and the loop goes
        // on; at the end of the first block the loop switches to the second, and the end of the
        // second block stops the loop.
        if (offset < length) {
          chunk = encoded[offset].code
          continue
        }
        if (secondBlock) break
        secondBlock = true
        encoded = ""
        length = encoded.length
        chunk = 56
        offset = -1
        key = 63
      }
      strings = decoded
    }

    private fun unmask(s: String): CharArray {
      val chars = s.toCharArray()
      if (chars.size < 2) chars[0] =
        (chars[0].code xor 0x32).toChar()
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      // Uses the same scheme as ProxySectionBody with a different mask sequence; for example,
      // index 3 uses mask 27, which with key 68 gives an XOR value of 95.
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 21
          1 -> 95
          2 -> 123
          3 -> 27
          4 -> 87
          5 -> 30
          else -> 50
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      // Equal decoded strings share one interned instance.
      return String(chars).intern()
    }

  }

}
