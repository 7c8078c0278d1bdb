/*
 * Shows an end-user agreement screen. The agreement text is read as a UTF-8 resource through the
 * thread's context class loader and rendered as HTML in a body that takes the spare height. Under
 * it sits a footer with a usage-statistics checkbox, an accept button and a button that ends the
 * process. The resource path and the footer labels are looked up by index in string tables, which
 * are built by XOR routines that mix a key with a value that repeats every seven positions. The
 * checkbox state starts from settings.statistics.enabled and is handed to both StatsToggle and
 * StatsAcceptAction, so the accept action works on the same state holder the checkbox uses.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.JBPrivacyPolicy
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import components.layout.ViewBody
import components.layout.ViewFooter
import components.layout.DefaultViewContentPaddings
import components.layout.DefaultViewFooterPaddings
import compose.AppSettings
import compose.jewel.SimpleHtmlView
import jewel.Button
import jewel.Checkbox
import jewel.unit
import navigation.LocalNavigator
import kotlin.system.exitProcess

// Encoded string table, decoded once when the file class is loaded.
private val strings = buildStrings()

/**
 * Copies the text into a fresh char array. Only a one-character chunk gets the extra XOR with 0x39
 * on its first char before the main decode.
 */
private fun splitTableChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x39).toChar()
    }
    return chars
}

/**
 * Decodes in place: each char is XORed with key xor a value chosen by position modulo 7, so
 * position 8 uses the same value as position 1. intern() returns the pooled instance of the
 * result.
 */
private fun decodeTableString(key: Int, cs: CharArray): String {
    var i2 = 0
    while (i2 < cs.size) {
        val c = cs[i2]
        val i7 = when (i2 % 7) {
            0 -> 120
            1 -> 11
            2 -> 73
            3 -> 97
            4 -> 106
            5 -> 14
            else -> 57
        }
        cs[i2] = (c.code xor (key xor i7)).toChar()
        i2++
    }
    return String(cs).intern()
}

/**
 * Walks a length-prefixed source: the char at index gives the next chunk's length c, and that
 * chunk is decoded into the next slot of a ten-entry array. The first source is decoded with key
 * 25. Once it is used up, the walk switches to a second source with key 46 and stops when that one
 * ends.
 */
private fun buildStrings(): Array<String> {
    val ss = Array(10) { "" }
    var i = 0
    var s = ""
    var length = s.length
    var c = '8'.code
    var index = -1
    // Returns the pre-filled array before any substring call when there is no source text.
    if (s.isEmpty()) return ss
    outer@ while (true) {
        var key = 25
        // Steps past the length char so the chunk starts right after it.
        index++
        var chunk = s.substring(index, index + c)
        var stage = -1
        while (true) {
            ss[i++] = decodeTableString(key, splitTableChars(chunk))
            // Moves index onto the length char of the following chunk, if there is one.
            index += c
            // Stage 0 means the second source is being read, and reaching its end finishes the
            // whole table.
            if (stage == 0) {
                if (index >= length) break@outer
                c = s[index].code
            } else {
                // While the first source still has chunks, the outer loop restarts with key 25
                // reset.
                if (index < length) {
                    c = s[index].code
                    continue@outer
                }
                // Swaps in the second source and its first chunk length, and resets index to -1 so
                // the increment below lands on 0.
                s = ""
                length = s.length
                c = '@'.code
                index = -1
            }
            key = 46
            index++
            chunk = s.substring(index, index + c)
            stage = 0
        }
    }
    return ss
}

@Composable
fun EndUserAgreement(jbPrivacyPolicy: JBPrivacyPolicy) {
    val navigator = LocalNavigator.current
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current

    // remember reads the resource once, while this call stays in the composition. use closes the
    // stream, and a missing resource falls back to an empty string through the elvis.
    val eua = remember {
        Thread.currentThread().contextClassLoader
            .getResourceAsStream(strings[4])
            ?.use { it.readAllBytes().toString(Charsets.UTF_8) }
            ?: ""
    }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top padding is zero and the other sides come from the default content paddings resolved
        // for left-to-right layout. weight(1f) lets the body take the spare height so the footer
        // stays at the bottom.
        ViewBody(
            PaddingValues(
                DefaultViewContentPaddings.calculateStartPadding(LayoutDirection.Ltr),
                0.unit,
                DefaultViewContentPaddings.calculateEndPadding(LayoutDirection.Ltr),
                DefaultViewContentPaddings.calculateBottomPadding()
            ),
            Modifier.weight(1f)
        ) {
            SimpleHtmlView(eua)
        }
        ViewFooter(modifier = Modifier.padding(DefaultViewFooterPaddings)) {
            // Same one-character rule as splitTableChars, but with 0x1a.
            fun splitChars(s: String): CharArray {
                val chars = s.toCharArray()
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor 0x1a).toChar()
                }
                return chars
            }

            // Same position-modulo-7 XOR as decodeTableString, with its own seven values.
            fun decodeString(i: Int, cs: CharArray): String {
                var i2 = 0
                while (i2 < cs.size) {
                    val c = cs[i2]
                    val i7 = when (i2 % 7) {
                        0 -> 17
                        1 -> 101
                        2 -> 107
                        3 -> 28
                        4 -> 127
                        5 -> 1
                        else -> 26
                    }
                    cs[i2] = (c.code xor (i xor i7)).toChar()
                    i2++
                }
                return String(cs).intern()
            }

            // Decodes the footer's own string table.
            fun buildInnerStrings(): Array<String> {
                // Same two-source walk as buildStrings, filling eighteen slots with keys 28 and
                // then 88.
                val ss = Array(18) { "" }
                var i = 0
                var s = ""
                var length = s.length
                var c = '\u001c'.code
                var index = -1
                if (s.isEmpty()) return ss
                outer@ while (true) {
                    var key = 28
                    index++
                    var chunk = s.substring(index, index + c)
                    var stage = -1
                    while (true) {
                        ss[i++] = decodeString(key, splitChars(chunk))
                        index += c
                        if (stage == 0) {
                            if (index >= length) break@outer
                            c = s[index].code
                        } else {
                            if (index < length) {
                                c = s[index].code
                                continue@outer
                            }
                            s = ""
                            length = s.length
                            c = '\u0006'.code
                            index = -1
                        }
                        key = 88
                        index++
                        chunk = s.substring(index, index + c)
                        stage = 0
                    }
                }
                return ss
            }

            // Not remembered, so the table is rebuilt each time the footer content recomposes.
            val footerStrings = buildInnerStrings()

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The initial value is read from settings only when the state is first created;
                // later changes to the settings do not reset the checkbox.
                val usageStatsState = remember { mutableStateOf(settings.statistics.enabled) }
                Row(
                    modifier = Modifier.padding(bottom = 1.unit),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The checkbox shows usageStatsState.value, and StatsToggle receives the same
                    // holder it was built from.
                    Checkbox(
                        i18n.tr(footerStrings[10]),
                        usageStatsState.value,
                        StatsToggle(usageStatsState),
                        Modifier.fillMaxWidth()
                    )
                }
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The accept action receives the shared checkbox state along with the
                    // navigator, policy and settings manager.
                    Button(
                        i18n.tr(footerStrings[16]),
                        enabled = true,
                        onClick = StatsAcceptAction(navigator, jbPrivacyPolicy, settingsManager, usageStatsState)
                    )
                    Spacer(Modifier.size(1.unit))
                    // exitProcess(0) ends the JVM at once with status 0, so nothing later on this
                    // screen runs.
                    Button(
                        i18n.tr(footerStrings[12]),
                        onClick = { exitProcess(0) }
                    )
                }
            }
        }
    }
}
