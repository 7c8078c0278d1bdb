/*
 * Draws the footer row for an installed tool that has an update, with primary update and secondary
 * skip buttons that cross-fade into an install progress view while the model reports progress. The
 * button labels come from a one-time decode into a fixed array of ten slots, read by index. An
 * optional "what's new" link sits at the right edge when the model's default update carries one.
 * Clicks are routed through action objects built from the callbacks, the model and the application
 * manager.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.unit

// Button labels are stored encoded and decoded once.
private val footerLabels: Array<String> = decodeFooterLabels()

/**
 * Fills slots in order from a source string split into chunks. The first chunk of each pass has a
 * preset length, and every later chunk's length is the char code found just past the previous
 * chunk. The index++ at the top of the loop skips that length char. With index -1 and chunk 50,
 * the first label is substring(0, 50), index lands on 50 to read the next length, then moves to
 * 51. When one source runs out, a second pass starts with its own key and a first chunk of 28.
 */
private fun decodeFooterLabels(): Array<String> {
    val labels = Array(10) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunk = 50
    var key = 108
    var secondPart = false
    var index = -1
    if (data.isEmpty()) return labels
    while (true) {
        index++
        labels[count++] = decodeFooterLabel(key, data.substring(index, index + chunk))
        index += chunk
        if (index < length) {
            chunk = data[index].code
        } else if (!secondPart) {
            secondPart = true
            data = ""
            length = data.length
            chunk = 28
            key = 73
            index = -1
        } else {
            return labels
        }
    }
}

/**
 * Each char is XORed with key xor a mask picked by position mod 7. For example, position 8 gives
 * mask 1, so under key 108 it is XORed with 109. Interning makes equal labels share one instance.
 */
private fun decodeFooterLabel(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xf).toChar()
    }
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 71
            1 -> 1
            2 -> 62
            3 -> 105
            4 -> 77
            5 -> 117
            else -> 15
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun ToolUpdateFooter(
    model: ApplicationManagerModelLocalEntryModel,
    displayWhatsNewLink: Boolean = true,
    onSkipping: () -> Unit = NoOpSkipping,
    onUpdating: () -> Unit = NoOpUpdating
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val installProgress = model.progress // if the progress is not null, we are installing the update

    Row(
        modifier = Modifier.fillMaxWidth().height(3.5.unit), verticalAlignment = Alignment.CenterVertically
    ) {
        // the buttons and the install progress share this Box and fade into each other
        Box(
            modifier = Modifier, contentAlignment = Alignment.TopStart
        ) {
            // The two fades use opposite conditions on the same progress value, so the buttons and
            // the progress view swap in place inside the shared Box.
            FadeInOut(visible = installProgress == null) {
                Row(verticalAlignment = Alignment.Top) {
                    Button(
                        i18n.tr(footerLabels[1]),
                        onClick = ToolUpdateFooterUpdateAction(onUpdating, model, applicationManager),
                        primary = true
                    )
                    Spacer(Modifier.width(1.unit))
                    // The skip button is offered only when the model is not marked as detected.
                    if (!model.isDetected) {
                        Button(
                            i18n.tr(footerLabels[6]),
                            onClick = ToolUpdateFooterSkipAction(onSkipping, applicationManager, model)
                        )
                    }
                }
            }
            FadeInOut(visible = installProgress != null) {
                // This check narrows the nullable progress for InstallProgress, because the
                // visibility flag alone does not prove to the compiler that it is set.
                if (installProgress != null) {
                    InstallProgress(installProgress)
                }
            }
        }

        if (displayWhatsNewLink) {
            // weight(1f) gives this row the width left over after the Box, and End arrangement
            // pins the link to the right edge.
            Row(
                modifier = Modifier
                    .padding(start = 3.unit)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // The link fades in only when the whole chain from defaultUpdate to whatsNew is
                // non-null.
                FadeInOut(visible = model.defaultUpdate?.feedItem?.whatsNew != null) {
                    WhatsNewInToolLink(model, EventSource.ToolSettings)
                }
            }
        }
    }
}
