/*
 * Draws a labelled text field for a tool's heap size inside a row, with a second text after it.
 * The field shows the stored or default value after normalizeXmx, and it shows an error state read
 * from a shared validity flag. Edits go to an XmxInputHandler built from the same settings,
 * validity state, manager and tool. Both texts come from a table that buildStrings fills once. It
 * walks length-prefixed entries and passes each one through toChars and decode.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import jewel.Input
import jewel.Label
import jewel.unit
import org.xnap.commons.i18n.I18n

internal class XmxInputRow(
    private val i18n: I18n,
    private val intellijSettings: IntelliJModel,
    private val isValidXmx: MutableState<Boolean>,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Label(i18n.tr(strings[4]), modifier = Modifier.alignByBaseline())

            Spacer(modifier = Modifier.width(1.unit))

            // Uses defaultXmx only when xmx is null.
            val xmx = (intellijSettings.xmx ?: intellijSettings.defaultXmx).normalizeXmx().toString()
            // isError reads isValidXmx.value, so a change to that state made elsewhere recomposes
            // the field with or without the error look.
            Input(value = xmx, modifier = Modifier.alignByBaseline().width(7.unit)
                .semantics(false, TestTagSetter), onValueChange = XmxInputHandler(intellijSettings, isValidXmx, applicationManager, tool), isError = !isValidXmx.value)

            Spacer(modifier = Modifier.width(1.unit))

            Text(i18n.tr(strings[2]), modifier = Modifier.alignByBaseline())
        }
    }

    companion object {
        /**
         * Built once when the companion initializes. invoke reads indices 4 and 2.
         */
        private val strings: Array<String> = buildStrings()
    }
}

// Entries are length-prefixed; the first block is decoded with key 11, the second with key 118.
@Suppress("UNCHECKED_CAST")
private fun buildStrings(): Array<String> {
    val buffer = arrayOfNulls<String>(10)
    var i = 0

    var s = ""
    var len = s.length
    var offset = 24
    var cnt = -1
    if (s.isEmpty()) return Array(10) { "" }
    // Each pass takes offset characters after cnt as one entry. The char code at the new cnt then
    // becomes the next entry's length.
    outer@ while (true) {
        var decipherOffset = 11
        cnt++
        var key = s.substring(cnt, cnt + offset)
        // The stage is -1 while the first block is read and 0 for the second. Reaching the end of
        // the text in stage 0 ends the outer loop.
        var stage = -1
        while (true) {
            val b = decode(decipherOffset, toChars(key))
            if (stage == 0) {
                buffer[i++] = b
                cnt += offset
                if (cnt < len) {
                    offset = s[cnt].code
                } else {
                    break@outer
                }
            } else {
                buffer[i++] = b
                cnt += offset
                if (cnt < len) {
                    offset = s[cnt].code
                    continue@outer
                }
                // The first block is used up, so s, len, offset and cnt are reset for the second
                // block before reading with key 118.
                s = ""
                len = s.length
                offset = 28
                cnt = -1
            }
            decipherOffset = 118
            cnt++
            key = s.substring(cnt, cnt + offset)
            stage = 0
        }
    }

    return buffer as Array<String>
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a one-character string is altered, by xoring it with 0x2a. Longer strings pass through
    // unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven positions. For example, key 11 at index 0 xors the
        // character with 11 xor 10 = 1.
        val mask = when (index % 7) {
            0 -> 10
            1 -> 28
            2 -> 6
            3 -> 103
            4 -> 70
            5 -> 35
            else -> 42
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded texts share one String.
    return String(chars).intern()
}
