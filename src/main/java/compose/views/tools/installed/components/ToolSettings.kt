/*
 * Renders the settings panel for one installed tool: an auto-update switch, a quality-level radio
 * group when the tool offers more than one level, a major-version switch, a configuration section
 * and an uninstall link. Label keys come from a string table that is built once when the file is
 * loaded and then passed through the i18n lookup. Each setting change and the uninstall action are
 * started in GlobalScope coroutines, so the UI callback returns before the work finishes.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.clickable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra

import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import compose.jewel.Cursor
import compose.jewel.cursor

import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.WARNING_TEXT_COLOR

// Encoded string table, decoded once when the file class is loaded.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // Thirteen slots are filled in order by two passes over encoded data, each pass with its own
    // XOR key.
    val result = arrayOfNulls<String>(13)
    var count = 0
    var data = ""
    var length = data.length
    // The first chunk length is fixed here; after that, each chunk is preceded by one character
    // whose code gives the next chunk's length.
    var chunkLength = '\u001d'.code
    var index = -1
    var key = 32
    var secondPart = false
    // With no encoded data, the substring calls below would fail, so a 13-entry array of blank
    // strings is returned instead.
    if (data.isEmpty()) return@run Array<String>(13) { "" }
    while (true) {
        index++
        val chunk = data.substring(index, index + chunkLength)
        result[count++] = decode(key, toChars(chunk))
        // Moves to the length character of the next chunk; the index++ at the top of the loop then
        // skips past it to the chunk text.
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
            continue
        }
        // The loop stops after the second pass; after the first pass, it switches to the second
        // data block, its first chunk length and key 112.
        if (secondPart) {
            break
        }
        data = ""
        length = data.length
        chunkLength = '\u001c'.code
        index = -1
        key = 112
        secondPart = true
    }
    result as Array<String>
}

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk gets an extra XOR before the shared per-position mask is applied.
        chars[0] = (chars[0].code xor 0x3b).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 characters and is XORed with the key: at index 8 with key 32, 8
        // % 7 = 1 gives mask 28, and 32 xor 28 = 60.
        val mask = when (index % 7) {
            0 -> 6
            1 -> 28
            2 -> 39
            3 -> 57
            4 -> 74
            5 -> 36
            else -> 59
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning lets equal decoded strings share one instance.
    return String(chars).intern()
}

@Composable
fun ToolSettings(tool: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val snackbarManager = LocalSnackbarManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // If the tool has no settings object, the switch shows as off.
    BooleanPreference(
        text = i18n.tr(strings[0]),
        value = tool.settings?.isAutomaticallyUpdateApp ?: false,
        onValueChange = { value ->
            GlobalScope.launch {
                saveAutoUpdate(applicationManager, tool, value)
            }
        },
        paddings = PaddingValues(
            start = defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
            top = 0.unit,
            end = defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
            bottom = defaultFieldPaddings.calculateBottomPadding()
        )
    )

    // With one level or none there is nothing to choose, so the group is not shown.
    if (tool.filter.quality.levels.size > 1) {
        Field(label = i18n.tr(strings[5])) {
            val level = tool.filter.quality.levels.last()
            RadioButtonGroup(
                items = tool.filter.quality.levels.map { qualityLevel ->
                    val warningTextColor = if (qualityLevel.item.order == level.item.order) {
                        WARNING_TEXT_COLOR.current()
                    } else {
                        null
                    }

                    RadioItem(
                        text = qualityLevel.item.name,
                        value = qualityLevel,
                        description = qualityLevel.item.description,
                        descriptionColor = warningTextColor
                    )
                },
                selectedValue = tool.filter.quality.levels.firstOrNull { item -> item.selected },
                modifier = Modifier.padding(start = 20.dp),
                onCheckedChange = QualityLevelHandler(tool, applicationManager)
            )
        }
    }

    BooleanPreference(
        text = i18n.tra(
            strings[1],
            strings[9] to tool.feedItem.majorVersion.name
        ),
        value = tool.filter.majorVersion.selected,
        onValueChange = { value ->
            GlobalScope.launch {
                saveMajorVersion(tool, applicationManager, value)
            }
        },
        description = i18n.tr(strings[2])
    )

    ConfigurationSection(
        model = tool
    )

    Text(
        modifier = Modifier
            .padding(
                start = APP_HORIZONTAL_PADDING,
                top = 3.unit
            )
            .clickable(
                role = Role.Button,
                onClick = {
                    statisticsManager.event(
                        Counters.UI.ToolSettings,
                        EventAction.Uninstall + EventGenerator.Mouse
                    )

                    GlobalScope.launch {
                        confirmAndUninstall(snackbarManager, tool, applicationManager, navigator)
                    }
                }
            )
            .cursor(Cursor.Hand),
        text = i18n.tr(strings[12]),
        color = MaterialTheme.colors.error
    )
}
