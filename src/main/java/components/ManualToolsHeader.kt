/*
 * Builds the header of the manual-tools column from a label in a file-local XOR string table, the
 * number of model.manual entries and a flag derived from two visibility states.
 */
package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ModelJson

import org.xnap.commons.i18n.I18n

private fun String.toXorChars(): CharArray =
  toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 86).toChar() }
private fun String.decryptString(key: Int) = toXorChars().decryptString(key)
/**
 * Rewrites the array in place: each char is XORed with key xor a constant chosen by its index mod
 * 7, so indices 0 and 7 share a constant; the result is interned.
 */
private fun CharArray.decryptString(key: Int): String {
  for (i in indices) {
    val secret = key xor when (i % 7) {
      0 -> 17
      1 -> 68
      2 -> 1
      3 -> 121
      4 -> 121
      5 -> 6
      else -> 86
    }
    this[i] = (this[i].code xor secret).toChar()
  }
  return String(this).intern()
}

private val strings = arrayOf(
  "",
).map { if (it.isEmpty()) it else it.decryptString(105) }

/**
 * The last argument is the negation of the resolved visibility: no enforced value with stored true
 * passes false, while an enforced false passes true whatever is stored.
 */
@Composable
fun ManualToolsHeader(
  i18n: I18n,
  model: ModelJson,
  enforcedManualToolsVisibility: MutableState<Boolean?>,
  manualToolsVisible: MutableState<Boolean>
) {
  // The enforced visibility, when set, takes precedence over the stored one
  ColumnHeader(
    i18n.tr(strings[0]),
    model.manual.size,
    !(enforcedManualToolsVisibility.value ?: manualToolsVisible.value)
  )
}
