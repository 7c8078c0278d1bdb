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
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localSnackbarManager
import com.jetbrains.toolbox.demo.localStatisticsManager

import compose.appSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import navigation.localNavigator

@Composable
fun InternalSection() {
    val settings = appSettings.current
    val settingsManager = localSettingsManager.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val navigator = localNavigator.current
    val snackbarManager = localSnackbarManager.current
    val accountManager = localAccountManager.current

    CollapsibleSection(
        title = i18n.tr(strings[1]),
        onExpand = { generator ->
            statisticsManager.event(
                Counters.UI.SelfSettings,
                EventAction.ExpandSection + generator + EventSection.Internal
            )
        },
    ) {
        Field(
            paddingValues = PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = defaultFieldPaddings.calculateTopPadding(),
                end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit,
            ),
            fieldHeader = WarningContent(settings, settingsManager),
            content = LabelContent(i18n),
        )
        BooleanPreference(
            title = i18n.tr(labelStrings[0]),
            value = settings.ui.windowMode,
            onValueChange = WindowModeToggle(settingsManager),
        )

        BooleanPreference(
            title = i18n.tr(labelStrings[4]),
            value = settings.internal.showInstalledBuild,
            onValueChange = InstalledBuildToggle(settingsManager),
        )

        BooleanPreference(
            title = i18n.tr(labelStrings[6]),
            value = settings.internal.showManuallyInstalledBuild,
            onValueChange = ManualBuildToggle(settingsManager),
        )

        Field(
            content = StatisticsContent(i18n, statisticsManager, navigator, snackbarManager),
        )

        Field(
            content = AccountContent(i18n, accountManager)
        )
    }
}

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
    val result = arrayOfNulls<String>(size)
    var count = 0
    for (part in packed.indices) {
        val text = packed[part]
        var chunkLength = firstLengths[part]
        var start = 0
        while (true) {
            result[count++] = decode(seeds[part], text.substring(start, start + chunkLength))
            val next = start + chunkLength
            if (next >= text.length) break
            chunkLength = text[next].code
            start = next + 1
        }
    }
    return result
}

private const val key0 = 83
private val strings = unpackStrings(5, arrayOf("", ""), intArrayOf(19, 18), intArrayOf(key0, 105)) { seed, chunk ->
    decodeString(seed, toXorChars(chunk))
}

private fun toXorChars(str: String): CharArray {
    val toCharArray = str.toCharArray()
    if (toCharArray.size < 2) {
        toCharArray[0] = (toCharArray[0].code xor 0x4c).toChar()
    }
    return toCharArray
}

private fun decodeString(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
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
    return String(chars).intern()
}

private const val key1 = 104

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
