/*
 * Records a close statistics event for the screen being left on each navigation transition. The
 * callback checks the type of context.from. The settings, installed-tool-settings and third-party
 * screens go through event with their own counter and the close action combined with
 * context.generator. The four what's-new screens go through whatsNew with a version. Other screens
 * record nothing. A companion object builds a small string table once, when the class loads, and
 * the current-app what's-new branch takes its version from that table.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import navigation.NavigationContext
import navigation.Screen

class NavigationContextCallback(private val window: ToolboxWindow) : (NavigationContext) -> Unit {
    override fun invoke(context: NavigationContext) {
        // Binding the screen in the when subject lets each branch read members of its smart-cast
        // type, such as toolVersion or updateInfo.version.
        when(val screenBeforeTransition = context.from) {
            is Screen.Settings -> {
                window.statisticsManager.event(
                    Counters.UI.SelfSettings,
                    EventAction.Close + context.generator
                )
            }
            is Screen.InstalledToolSettings -> {
                window.statisticsManager.event(
                    Counters.UI.ToolSettings,
                    EventAction.Close + context.generator
                )
            }
            is Screen.WhatsNewInInstalledTool -> {
                window.statisticsManager.whatsNew(
                    EventAction.Close,
                    context.generator,
                    screenBeforeTransition.toolVersion
                )
            }
            is Screen.WhatsNewInAvailableTool -> {
                window.statisticsManager.whatsNew(
                    EventAction.Close,
                    context.generator,
                    screenBeforeTransition.toolVersion
                )
            }
            is Screen.WhatsNewInApp -> {
                window.statisticsManager.whatsNew(
                    EventAction.Close,
                    context.generator,
                    screenBeforeTransition.updateInfo.version
                )
            }
            is Screen.WhatsNewInCurrentApp -> {
                // This screen carries no version of its own, so the second entry of the
                // companion's string table is reported instead.
                window.statisticsManager.whatsNew(
                    EventAction.Close,
                    context.generator,
                    strings[1]
                )
            }
            is Screen.ThirdParty -> {
                window.statisticsManager.event(
                    Counters.UI.ThirdPartySoftware,
                    EventAction.Close + context.generator
                )

            }
            else -> {}
        }
    }

    companion object {
        // Packed string table, decoded once when the class is loaded
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = unpackStrings("", 43) as Array<String>

        // Splits the packed table into length-prefixed chunks and decodes each one
        private fun unpackStrings(packed: String, key: Int): Array<String?> {
            // The array has room for two entries and the loop stores one entry per chunk, so the
            // packed input must hold at most two chunks.
            val result = arrayOfNulls<String>(2)
            if (packed.isEmpty()) return Array(2) { "" }
            var count = 0
            // The first chunk always has a fixed length of 15. Each later chunk's length is read
            // from the single character just before it, on the line that reassigns chunkLength.
            var chunkLength = 15
            var start = -1
            while (true) {
                // Starting at -1 makes the first increment land on index 0. Later increments step
                // past the length-prefix character to the start of the chunk's data.
                start++
                result[count++] = decode(key, toChars(packed.substring(start, start + chunkLength)))
                start += chunkLength
                if (start >= packed.length) {
                    break
                }
                chunkLength = packed[start].code
            }
            return result
        }

        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x69).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles through seven values by character position, and each mask is
                // combined with the key before it is applied to the character.
                val mask = when (i % 7) {
                    0 -> 32
                    1 -> 47
                    2 -> 16
                    3 -> 81
                    4 -> 63
                    5 -> 69
                    else -> 105
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
