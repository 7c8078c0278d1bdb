package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.appSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.PathInput
import compose.views.settings.relocateOnInit

@Composable
fun ToolsSection(
    expanded: Boolean = false,
    revealOnInit: Boolean = false,
    onClick: () -> Unit
) {
    val settings = appSettings.current
    val settingsManager = LocalSettingsManager.current
    val i18n = LocalI18n.current

    val modifier = if (revealOnInit) Modifier.relocateOnInit() else Modifier

    CollapsibleSection(i18n.tr(SECTION_STRINGS[3]), expanded, modifier = modifier, onClick = onClick) {
        val localApplicationManager = LocalApplicationManager.current

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[8]),
            initialValue = settings.tools.updateAllAutomatically,
            onValueChange = { settingsManager.setUpdateAllAutomatically(it) }
        )

        val appLocalDataPath = StandardPaths.getAppLocalDataLocation()
        val installLocation = settings.install_location?.takeIf { it.isNotEmpty() } ?: appLocalDataPath

        PathInput(
            label = i18n.tr(CONTENT_STRINGS[15]),
            value = installLocation,
            onValueChange = { localApplicationManager.setInstallLocation(it) },
            commentText = i18n.tr(CONTENT_STRINGS[5]),
            defaultValue = appLocalDataPath
        )

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[2]),
            initialValue = settings.channelHistory <= 1,
            onValueChange = { settingsManager.setChannelHistoryLimited(it) },
            description = {
                Column {
                    val help = i18n.tr("unknown.channel.help")
                    val link =
                        "https://docs.example/toolbox-app/advanced-settings-reference.html"
                    InLineWebLink(help, link, color = LocalTextAndIcons.current.textSecondary) {
                        settings.channelHistory + 1
                    }
                }
            }
        )

        if (OS.isMac()) {
            BooleanPreference(
                i18n.tr(CONTENT_STRINGS[14]),
                initialValue = settings.tools.restartDockWhenUpdated,
                onValueChange = { settingsManager.setRestartDockWhenUpdated(it) },
                description = i18n.tr(CONTENT_STRINGS[10])
            )
        }

        BooleanPreference(
            i18n.tr(CONTENT_STRINGS[16]),
            initialValue = settings.shellScripts.enabled,
            onValueChange = { settingsManager.setShellScriptsEnabled(it) }
        )

        if (settings.shellScripts.enabled) {
            val defaultShellFolder = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()

            val shellScriptsLocation =
                settings.shellScripts.location?.takeIf { it.isNotEmpty() } ?: defaultShellFolder

            PathInput(
                label = i18n.tr(CONTENT_STRINGS[3]),
                shortLabel = i18n.tr(CONTENT_STRINGS[17]),
                value = shellScriptsLocation,
                onValueChange = { settingsManager.setShellScriptsLocation(it) },
                commentText = i18n.tr(CONTENT_STRINGS[13]),
                defaultValue = defaultShellFolder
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
        while (true) {
            table[count++] = decodeString(key, data.substring(position, position + length), singleCharMask, mixers)
            position += length
            if (position >= data.length) break
            length = data[position++].code
        }
    }
    return table as Array<String>
}

private fun decodeString(key: Int, text: String, singleCharMask: Int, mixers: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mixers[index % mixers.size])).toChar()
    }
    return String(chars).intern()
}
