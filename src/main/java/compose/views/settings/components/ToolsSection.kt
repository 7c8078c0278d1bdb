package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.AppSettings
import compose.components.Link
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import compose.views.settings.relocateOnInit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Builds the collapsible tools settings section. Each control reads its current value from
 * AppSettings.current. Edits go through handlers built from the settings manager, or from the
 * application manager for the install location, so the UI shows a change only after settings are
 * updated and the section recomposes.
 */
@Composable
fun ToolsSection(
    expanded: Boolean = false,
    revealOnInit: Boolean = false,
    onClick: () -> Unit
) {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current

    // The relocateOnInit modifier goes only on the accordion switch, and only when revealOnInit is
    // set; otherwise a plain Modifier is used.
    val modifier = if (revealOnInit) Modifier.relocateOnInit() else Modifier

    CollapsibleSection(i18n.tr(SECTION_STRINGS[3]), expanded, onHeaderClick = onClick, accordionSwitchModifier = modifier) {
        val localApplicationManager = LocalApplicationManager.current

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[8]),
            value = settings.tools.updateAllAutomatically,
            onValueChange = UpdateAllAutomaticallyToggle(settingsManager)
        )

        val defaultInstallLocation = File(StandardPaths.getAppLocalDataLocation(), "apps").path
        // A null or empty install_location falls back to the "apps" folder under the app-local
        // data location, which is also shown as the placeholder.
        val installLocation = settings.install_location?.takeIf { it.isNotEmpty() } ?: defaultInstallLocation

        PathInput(
            label = i18n.tr(CONTENT_STRINGS[15]),
            path = installLocation,
            onValueChange = UpdateToolsLocation(localApplicationManager),
            description = i18n.tr(CONTENT_STRINGS[5]),
            placeholder = defaultInstallLocation
        )

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[2]),
            value = settings.channelHistory <= 1,
            onValueChange = ChannelHistoryToggle(settingsManager),
            description = {
                ChannelHistoryDescription(settings, i18n, localApplicationManager)(this)
                Column {
                    val help = i18n.tr("unknown.channel.help")
                    val link =
                        "https://docs.example/toolbox-app/advanced-settings-reference.html"
                    Link(help, url = link, style = MaterialTheme.typography.body2)
                }
            }
        )

        // The dock restart preference exists only on macOS; on other systems the setting is
        // neither shown nor changed here.
        if (OS.isMac()) {
            BooleanPreference(
                i18n.tr(CONTENT_STRINGS[14]),
                value = settings.tools.restartDockWhenUpdated,
                onValueChange = { GlobalScope.launch { settingsManager.updateSettings(RestartDockUpdate(it)) } },
                description = i18n.tr(CONTENT_STRINGS[10])
            )
        }

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[16]),
            value = settings.shellScripts.enabled,
            onValueChange = ToggleShellScriptsHandler(settingsManager)
        )

        // The shell scripts location input appears only while scripts are enabled, and it is
        // re-evaluated on each recomposition.
        if (settings.shellScripts.enabled) {
            // A null resolved folder becomes an empty string, which then serves as both the
            // fallback path and the placeholder.
            val defaultShellFolder = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()

            val shellScriptsLocation =
                settings.shellScripts.location?.takeIf { it.isNotEmpty() } ?: defaultShellFolder

            PathInput(
                label = i18n.tr(CONTENT_STRINGS[3]),
                filePickerLabel = i18n.tr(CONTENT_STRINGS[17]),
                path = shellScriptsLocation,
                onValueChange = ShellLocationChangeHandler(settingsManager),
                description = i18n.tr(CONTENT_STRINGS[13]),
                placeholder = defaultShellFolder
            )
        }
    }
}

// Encoded string tables; each holds two length-prefixed segments decoded with their own keys.
private val SECTION_STRINGS: Array<String> = unpackStrings(
    6, "", 28, 86, "", 7, 17, 0x57, intArrayOf(61, 99, 19, 116, 99, 96, 87)
)

private val CONTENT_STRINGS: Array<String> = unpackStrings(
    19, "", 24, 106, "", 101, 110, 0x3d, intArrayOf(125, 15, 127, 64, 126, 61, 61)
)

/**
 * Each segment is consumed as chunks: the first chunk's length comes from the given length, and
 * each later length is the char code at the current position, which is then skipped. Each chunk is
 * decoded and stored at the next slot. An empty segment fills all slots from count onward with ""
 * and stops processing of both segments.
 */
@Suppress("UNCHECKED_CAST")
private fun unpackStrings(
    size: Int,
    firstData: String,
    firstLength: Int,
    firstKey: Int,
    secondData: String,
    secondLength: Int,
    secondKey: Int,
    singleCharMask: Int,
    mixers: IntArray
): Array<String> {
    val table = arrayOfNulls<String>(size)
    var count = 0
    for ((data, initialLength, key) in listOf(
        Triple(firstData, firstLength, firstKey),
        Triple(secondData, secondLength, secondKey)
    )) {
        var length = initialLength
        var position = 0
        if (data.isEmpty()) { table.fill("", count); break }
        while (true) {
            table[count++] = decodeString(key, data.substring(position, position + length), singleCharMask, mixers)
            position += length
            if (position >= data.length) break
            length = data[position++].code
        }
    }
    // The unchecked cast relies on every slot having been written by the loop above.
    return table as Array<String>
}

/**
 * Each char is XORed with key XOR mixers[index mod mixers.size]. For example, index 8 with seven
 * mixers uses mixers[1]. A one-char text is first XORed with singleCharMask.
 */
private fun decodeString(key: Int, text: String, singleCharMask: Int, mixers: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mixers[index % mixers.size])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
