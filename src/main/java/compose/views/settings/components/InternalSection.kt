/*
 * Builds a collapsible internal settings section. It reads app settings and managers from
 * composition locals and reports an analytics event when the section is expanded. It then lays out
 * a graphics API field, three boolean toggles and two further content fields, with handlers built
 * from the settings, statistics, navigation, snackbar or account managers. Labels come from two
 * arrays that are built once when the file loads: unpackStrings splits packed texts into chunks,
 * and each chunk goes through a decode pair specific to that array.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import navigation.LocalNavigator

@Composable
fun InternalSection() {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current
    val accountManager = LocalAccountManager.current

    // On expansion, reports Counters.UI.SelfSettings with an action that combines ExpandSection,
    // the generator passed in by the section, and the Internal section tag.
    CollapsibleSection(
        title = i18n.tr(strings[1]),
        onExpand = { generator ->
            statisticsManager.event(
                Counters.UI.SelfSettings,
                EventAction.ExpandSection + generator + EventSection.Internal
            )
        },
    ) {
        // Keeps the default start, top and end paddings, resolved for left-to-right layout, and
        // replaces only the bottom padding with 1.unit.
        Field(
            paddings = PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = defaultFieldPaddings.calculateTopPadding(),
                end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit,
            ),
            description = { GraphicsApiSection(settings, settingsManager)() },
            input = { InternalLabelRow(i18n)(this) },
        )
        // Labels are read by fixed index, so every index used must stay below the array's size of
        // 7.
        BooleanPreference(
            text = i18n.tr(labelStrings[0]),
            value = settings.ui.windowMode,
            onValueChange = WindowModeChanged(settingsManager),
        )

        BooleanPreference(
            text = i18n.tr(labelStrings[4]),
            value = settings.internal.showInstalledBuild,
            onValueChange = InstalledBuildToggle(settingsManager),
        )

        BooleanPreference(
            text = i18n.tr(labelStrings[6]),
            value = settings.internal.showManuallyInstalledBuild,
            onValueChange = ManuallyInstalledBuildToggle(settingsManager),
        )

        Field(
            input = { InternalSectionContent(i18n, statisticsManager, navigator, snackbarManager)(this) },
        )

        Field(
            input = { InternalSectionRowContent(i18n, accountManager)(this) }
        )
    }
}

/**
 * Default always comes first and Software last; on Windows (not macOS) this gives Default,
 * Direct3D, OpenGL, Software; on macOS it gives Default, Metal, Software.
 */
fun getAvailableGraphicsApi() = listOf(
    GraphicsApi.Default,
    *buildList {
        if (OS.isWindows()) {
            add(GraphicsApi.Direct3D)
        }
        if (OS.isMac()) {
            add(GraphicsApi.Metal)
        } else {
            add(GraphicsApi.OpenGL)
        }
        add(GraphicsApi.Software)
    }.toTypedArray()
)

// Splits each packed text into length-prefixed chunks and decodes them in order.
private fun unpackStrings(
    size: Int,
    packed: Array<String>,
    firstLengths: IntArray,
    seeds: IntArray,
    decode: (Int, String) -> String,
): Array<String?> {
    // Slots that no chunk reaches stay null.
    val result = arrayOfNulls<String>(size)
    var count = 0
    for (part in packed.indices) {
        val text = packed[part]
        // The first chunk's length comes from firstLengths; every later chunk is preceded by one
        // char whose code is its length, e.g. a first length of 2 over "ab", then char code 1,
        // then "c" yields "ab" and "c".
        var chunkLength = firstLengths[part]
        var start = 0
        // An empty packed text fills every remaining slot from count onward with "" and stops the
        // outer loop, so later parts are never read.
        if (text.isEmpty()) { result.fill("", count); break }
        while (true) {
            result[count++] = decode(seeds[part], text.substring(start, start + chunkLength))
            val next = start + chunkLength
            // The loop stops once no length char remains after the current chunk.
            if (next >= text.length) break
            chunkLength = text[next].code
            start = next + 1
        }
    }
    return result
}

private const val key0 = 83
/**
 * Five slots; each chunk is decoded with the seed of the part it came from.
 */
private val strings = unpackStrings(5, arrayOf("", ""), intArrayOf(19, 18), intArrayOf(key0, 105)) { seed, chunk ->
    decodeString(seed, toXorChars(chunk))
}

private fun toXorChars(str: String): CharArray {
    val toCharArray = str.toCharArray()
    // Only single-char chunks get this extra XOR on their first char before decodeString runs.
    if (toCharArray.size < 2) {
        toCharArray[0] = (toCharArray[0].code xor 0x4c).toChar()
    }
    return toCharArray
}

private fun decodeString(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key repeats every 7 chars and is XORed with the seed, so applying the same seed a
        // second time restores the input.
        val key = when (i % 7) {
            0 -> 102
            1 -> 30
            2 -> 57
            3 -> 2
            4 -> 32
            5 -> 110
            else -> 76
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    // Interning returns the JVM's canonical instance for equal text.
    return String(chars).intern()
}

private const val key1 = 104

/**
 * Seven slots, built with the same chunking but its own seed and key constants.
 */
private val labelStrings = unpackStrings(7, arrayOf("", ""), intArrayOf(11, 61), intArrayOf(key1, 63)) { seed, chunk ->
    decodeStringLabel(seed, toXorCharsLabel(chunk))
}

private fun toXorCharsLabel(str: String): CharArray {
    val toCharArray = str.toCharArray()
    if (toCharArray.size < 2) {
        toCharArray[0] = (toCharArray[0].code xor 0x57).toChar()
    }
    return toCharArray
}

private fun decodeStringLabel(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val key = when (i % 7) {
            0 -> 112
            1 -> 114
            2 -> 69
            3 -> 97
            4 -> 91
            5 -> 47
            else -> 87
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
