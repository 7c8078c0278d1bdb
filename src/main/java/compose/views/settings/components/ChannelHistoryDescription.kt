/*
 * Renders the channel history description in settings: one message chosen by the number of builds
 * kept, then separate entries for the space used by old builds and by the download cache, each
 * followed by a row of actions. Disk usage comes from LocalDiskUsage and is collected as state, so
 * these entries appear or disappear as new figures arrive. All visible text is looked up by index
 * in a string table built once in the companion object.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.i18n.tra
import compose.components.form.DescriptionEntry
import org.xnap.commons.i18n.I18n

internal class ChannelHistoryDescription(
    private val settings: SelfSettings,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val diskSize: ApplicationDiskUsage = LocalDiskUsage.current
        val diskUsageState by diskSize.diskUsage.collectAsState()

        DescriptionEntry(
                text =
                        if (settings.channelHistory <= 1) {
                            i18n.tra(
                                    stringTable[7],
                                    stringTable[4] to stringTable[6],
                            )
                        } else {
                            i18n.tra(stringTable[5], stringTable[1] to stringTable[10])
                        },
        )

        // Shown only for a positive byte count; at zero both the size line and the row of actions
        // under it are left out.
        if (diskUsageState.oldBuildsBytes > 0) {
            DescriptionEntry(text = i18n.tr(stringTable[0], humanFileSize(diskUsageState.oldBuildsBytes, 1)))
            DescriptionEntry {
                ToolsSectionRowContent(i18n, applicationManager)(this)
            }
        }
        // The clear-cache row is given the same disk usage object read above, not a new one.
        if (diskUsageState.downloadCacheBytes > 0) {
            DescriptionEntry(text = i18n.tr(stringTable[9], humanFileSize(diskUsageState.downloadCacheBytes, 1)))
            DescriptionEntry { ClearDownloadCacheRow(i18n, diskSize)(this) }
        }
    }

    companion object {
        // Strings are stored encrypted in length-prefixed chunks and decoded once when the class loads.
        private val stringTable: Array<String> = run {
            val decoded = arrayOfNulls<String>(12)
            var count = 0
            var encoded = ""
            var length = encoded.length
            // Every later chunk's length is read from the character just before it; the first
            // chunk has no such prefix, so its length is fixed here.
            var chunkLength = 0x16
            var offset = -1
            var key = 83
            var lastPart = false
            if (encoded.isEmpty()) return@run Array<String>(12) { "" }
            while (true) {
                // Steps past the length character: with offset at -1 and length 0x16, the first
                // chunk is substring(0, 22), the character at 22 gives the next length, and the
                // next chunk starts at 23.
                offset++
                decoded[count++] = decode(key, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset < length) {
                    chunkLength = encoded[offset].code
                    continue
                }
                // When the first text runs out, the loop switches once to a second text with its
                // own first length and key, then stops after that one ends.
                if (lastPart) break
                lastPart = true
                encoded = ""
                length = encoded.length
                chunkLength = 0x0b
                offset = -1
                key = 108
            }
            @Suppress("UNCHECKED_CAST")
            decoded as Array<String>
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x10).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 126
                    1 -> 35
                    2 -> 118
                    3 -> 54
                    4 -> 119
                    5 -> 70
                    else -> 16
                }
                // The mask depends on the position modulo 7 and is combined with the key, so one
                // character value decodes differently at different positions.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
