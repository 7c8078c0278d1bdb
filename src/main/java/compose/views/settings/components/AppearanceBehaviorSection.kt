/*
 * Builds the appearance and behavior settings rows: interface language, updates, autostart,
 * automatic installation, update quality, statistics and a global hotkey. Every toggle or
 * selection is handed to a handler that receives the settings manager, and most are launched on
 * GlobalScope so the write runs outside the composition. Label texts come from string tables
 * filled once at file load: unpackStrings cuts a packed string into parts and passes each through
 * decodeChars and then decodeString. The quality radio group appears only when more than one level
 * exists, and the hotkey row is left out on Linux Wayland.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.i18n.tra
import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.Field
import compose.components.form.HotkeyInput
import compose.components.layout.AccordionSwitch
import jewel.DropdownItem
import jewel.Label
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.Select
import jewel.unit
import unnamed.WARNING_TEXT_COLOR
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.collections.last

// Texts of this section are stored encoded and unpacked when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val decodedStrings: Array<String> = arrayOfNulls<String>(15).also { table ->
    val mask = intArrayOf(41, 59, 8, 115, 8, 73, 61)
    // unpackStrings returns the next free index, and that value becomes the start index of the
    // second call, so the second group of texts lands directly after the first in the same 15-slot
    // table.
    val next = unpackStrings("", 11, 12, 0x3d, mask, table, 0)
    unpackStrings("", 28, 107, 0x3d, mask, table, next)
} as Array<String>

/**
 * This text is decoded once with its own key and mask instead of going through a table; it is
 * shown under the language selector.
 */
private val WARNING: String = decodeString(101, decodeChars("", 0x2b), intArrayOf(114, 79, 57, 101, 127, 4, 43))

/**
 * This three-slot table holds the label texts for the language field and is filled with its own
 * key and masks.
 */
@Suppress("UNCHECKED_CAST")
private val languageLabelStrings: Array<String> = arrayOfNulls<String>(3).also { table ->
    unpackStrings("", 11, 12, 4, intArrayOf(24, 52, 82, 9, 88, 102, 4), table, 0)
} as Array<String>

/**
 * This table is separate from the language table and holds the label texts for the updates field.
 */
@Suppress("UNCHECKED_CAST")
private val updatesLabelStrings: Array<String> = arrayOfNulls<String>(3).also { table ->
    unpackStrings("", 5, 80, 0x48, intArrayOf(108, 2, 88, 33, 105, 67, 72), table, 0)
} as Array<String>

@Composable
fun AppearanceBehaviorSection(updates: UpdateInfo) {
    // The composition locals are read once per composition, and the lambdas below capture these
    // values.
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    Field(
        label = i18n.tr(languageLabelStrings[1]),
        input = {
            Select(
                items = UILanguage.values().map {
                    // Each item pairs its displayed title with the enum constant, so the change
                    // listener receives the UILanguage value itself.
                    DropdownItem(it.title, it)
                },
                selectedValue = settings.ui.language,
                onSelectedChange = LanguageChangeListener(statisticsManager, settingsManager),
            )
            Text(
                modifier = Modifier.absoluteOffset(x = 0.35.unit, y = (-0.25).unit),
                text = WARNING,
                style = MaterialTheme.typography.overline,
                color = WARNING_TEXT_COLOR.current()
            )
        }
    )

    // AppearanceBehaviorSectionContent builds an object that is invoked right away as the field's
    // content.
    Field(
        label = i18n.tr(updatesLabelStrings[0]),
        input = { AppearanceBehaviorSectionContent(i18n, settings, settingsManager)() }
    )

    // The change handler launches a coroutine, so the click returns immediately and the
    // suspendable settings write runs later.
    BooleanPreference(
        text = i18n.tr(decodedStrings[1], decodedStrings[0]),
        value = settings.autostart,
        onValueChange = { enabled ->
            GlobalScope.launch {
                updateAutostartSetting(settingsManager, enabled)
            }
        }
    )

    BooleanPreference(
        text = i18n.tra(decodedStrings[10], decodedStrings[2] to decodedStrings[14]),
        value = settings.update.installAutomatically,
        onValueChange = { enabled ->
            GlobalScope.launch {
                updateInstallAutomaticallySetting(settingsManager, enabled)
            }
        }
    )

    // With zero or one quality level there is nothing to choose, so the whole field is skipped.
    if (updates.filter.levels.size > 1) {
        Field(
            description = i18n.tr(decodedStrings[7]),
            input = {
                val topQuality = updates.filter.levels.last()
                RadioButtonGroup(
                    items = updates.filter.levels.map { quality ->
                        RadioItem(
                            text = l10nMaybe(quality.name, quality.nameTranslated),
                            value = quality,
                            description = quality.description,
                            descriptionColor = if (quality.order == topQuality.order) {
                                WARNING_TEXT_COLOR.current()
                            } else {
                                null
                            }
                        )
                    },
                    selectedValue = updates.filter.levels.firstOrNull {
                        it.order == settings.update.filter.quality.order
                    },
                    modifier = Modifier.padding(start = 20.dp),
                    onCheckedChange = QualityChangeHandler(settingsManager),
                )
            }
        )
    }

    BooleanPreference(
        text = i18n.tr(decodedStrings[5]),
        value = settings.statistics.enabled,
        onValueChange = { enabled ->
            GlobalScope.launch {
                SetStatisticsAction(settingsManager, enabled)()
            }
        },
        description = {
            val expandedState = remember { mutableStateOf(false) }
            AccordionSwitch(
                expanded = expandedState.value,
                collapsedContent = { DescriptionEntryContent(i18n, expandedState)() },
                expandedContent = { AppearanceBehaviorDescription(i18n, expandedState)() },
            )
        }
    )

    if (!OS.isLinuxWayland) {
        HotkeyInput(
            value = settings.ui.hotkey ?: "",
            onValueChange = { hotkey ->
                GlobalScope.launch {
                    HotkeyUpdater(settingsManager, hotkey).update()
                }
            },
            label = i18n.tra(decodedStrings[12], decodedStrings[6] to decodedStrings[14]),
        )
    }
}

// Splits a packed string into length-prefixed parts and decodes each into the table; returns the next free index.
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    mask: IntArray,
    target: Array<String?>,
    startIndex: Int
): Int {
    var index = startIndex
    var length = firstLength
    var position = -1
    // For empty input, every slot from startIndex onward is set to an empty string and the table's
    // size is returned as the next index.
    if (packed.isEmpty()) { target.fill("", startIndex); return target.size }
    while (true) {
        // Incrementing position here skips the length character that was read at the end of the
        // previous round.
        position++
        target[index++] = decodeString(key, decodeChars(packed.substring(position, position + length), singleCharMask), mask)
        position += length
        if (position >= packed.length) {
            return index
        }
        length = packed[position].code
    }
}

/**
 * The input is copied into a new array, which decodeString then modifies in place.
 */
private fun decodeChars(encoded: String, singleCharMask: Int): CharArray {
    if (encoded.isEmpty()) return CharArray(0)
    val chars = encoded.toCharArray()
    // a string shorter than two characters gets its first character masked as well
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray, mask: IntArray): String {
    for (index in chars.indices) {
        // The mask is used cyclically with period 7, so the character at index 9 uses mask[2], and
        // each mask entry is combined with the key.
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    // intern returns the pooled instance, so equal decoded texts share one String object.
    return String(chars).intern()
}
