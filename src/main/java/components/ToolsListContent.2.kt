package components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.components.layout.CollapsibleColumn

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

class ToolsListContent(
    private val installedTools: List<ToolItem>,
    private val i18n: I18n,
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val onlineTools: List<ApplicationManagerModelLocalEntryModel>,
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val availableToolsVisible: MutableState<Boolean>,
    private val filter: String,
    private val model: ModelJson,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val selectedIndex: MutableState<Int>,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val manualToolsVisible: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val storageManager: StorageManager,
    private val enforcedOnlineToolsVisibility: MutableState<Boolean?>,
    private val onlineToolsVisible: MutableState<Boolean>,
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>
) {

    @Composable
    operator fun invoke() {
        if (installedTools.isNotEmpty()) {
            CollapsibleColumn(
                heading = i18n.tr(strings[1]),
                onToggle = {},
                isVisibilityEditable = false,
                headingColumn = {
                    InstalledToolsHeadingColumn(
                        filter,
                        model,
                        i18n,
                        applicationManager,
                        statisticsManager
                    )
                },
                content = {
                    InstalledToolsContent(
                        installedTools,
                        selectedIndex
                    )
                }
            )
        }
        if (manuallyInstalledTools.isNotEmpty()) {
            CollapsibleColumn(
                heading = {
                    ManuallyInstalledToolsHeadingColumn(
                        i18n,
                        model,
                        enforcedManualToolsVisibility,
                        manualToolsVisible
                    )
                },
                onToggle = {
                    toggleManualTools(
                        scope, enforcedManualToolsVisibility, manualToolsVisible, storageManager
                    )
                },
                // An enforced visibility takes precedence over the stored one
                isVisible = enforcedManualToolsVisibility.value ?: manualToolsVisible.value,
                content = {
                    ManuallyInstalledToolsContent(
                        manuallyInstalledTools
                    )
                }
            )
        }
        if (onlineTools.isNotEmpty()) {
            CollapsibleColumn(
                heading = {
                    OnlineToolsHeadingColumn(
                        i18n,
                        model,
                        enforcedOnlineToolsVisibility,
                        onlineToolsVisible
                    )
                },
                onToggle = {
                    toggleOnlineTools(
                        scope, enforcedOnlineToolsVisibility, onlineToolsVisible, storageManager
                    )
                },
                isVisible = enforcedOnlineToolsVisibility.value ?: onlineToolsVisible.value,
                content = {
                    OnlineToolsContent(
                        onlineTools
                    )
                }
            )
        }
        if (availableTools.isNotEmpty()) {
            val hideAvailableTools: () -> Unit = {
                hideAvailableToolsSection(
                    scope, enforcedAvailableToolsVisibility, availableToolsVisible, storageManager
                )
            }
            val resolvedAvailableToolsVisibility = derivedStateOf {
                enforcedAvailableToolsVisibility.value ?: availableToolsVisible.value
            }
            CollapsibleColumn(
                heading = {
                    AvailableToolsHeadingColumn(
                        i18n,
                        readyToInstallTools,
                        hideAvailableTools,
                        resolvedAvailableToolsVisibility,
                        enforcedAvailableToolsVisibility,
                        availableToolsVisible
                    )
                },
                onToggle = hideAvailableTools,
                isVisible = resolvedAvailableToolsVisibility.value,
                content = {
                    AvailableToolsContent(
                        availableTools
                    )
                }
            )
        }
    }

    private companion object {
        // Obfuscated string table, unpacked once when the class loads
        val strings: Array<String?> = unpackStrings()

        fun unpackStrings(): Array<String?> {
            val table = arrayOfNulls<String>(3)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunkLength = '\''.code
            var start = -1
            while (true) {
                start++
                table[count++] = unscramble(67, toChars(packed.substring(start, start + chunkLength)))
                start += chunkLength
                if (start >= length) {
                    break
                }
                chunkLength = packed[start].code
            }
            return table
        }

        fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x2c).toChar()
            }
            return chars
        }

        fun unscramble(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 100
                    1 -> 87
                    2 -> 51
                    3 -> 118
                    4 -> 126
                    5 -> 50
                    else -> 44
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
