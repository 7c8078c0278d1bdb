/*
 * Composes the tools list from up to four collapsible sections: installed tools with an update-all
 * link, manually installed tools, online tools and available tools. ToolsListContent takes its
 * lists and its pairs of enforced and stored visibility states up front. When invoked during
 * composition, it emits only the sections whose lists are non-empty, in that fixed order. For each
 * toggleable section, a non-null enforced state overrides the stored one, and header clicks build
 * toggle or hide actions with the shared scope and storageManager. Labels come from two string
 * tables that the file unpacks with XOR.
 */
package components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.jewel.shortcut
import compose.navigation.UpdateAll
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StorageManager
import compose.components.layout.CollapsibleColumn
import kotlinx.coroutines.CoroutineScope

/**
 * Only a one-char string gets an extra XOR with 29 before the index-based pass.
 */
private fun String.toXorChars(): CharArray =
  toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 29).toChar() }
private fun String.decryptString(key: Int) = toXorChars().decryptString(key)
/**
 * Each char is XORed with key xor a constant picked by its index mod 7; the array is changed in
 * place and the result is interned.
 */
private fun CharArray.decryptString(key: Int): String {
  for (i in indices) {
    val secret = key xor when (i % 7) {
      0 -> 124
      1 -> 30
      2 -> 9
      3 -> 11
      4 -> 23
      5 -> 84
      else -> 29
    }
    this[i] = (this[i].code xor secret).toChar()
  }
  return String(this).intern()
}

/**
 * Non-empty entries go through decryptString with key 85, and empty entries are left as they are.
 */
private val messages = arrayOf(
  ""
).map { if (it.isEmpty()) it else it.decryptString(85) }

@Composable
fun UpdateAllLink(
  filter: String,
  model: ModelJson,
  i18n: I18n,
  applicationManager: ApplicationManager,
  statisticsManager: StatisticsManager,
) {
  // The link shows only with no filter text and at least one local entry that has a defaultUpdate
  // but no progress; a single such entry is enough, and any typed filter hides the link.
  val isDefaultListVisible = filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }
  FadeInOut(isDefaultListVisible) {
    // The update runs in a GlobalScope coroutine, so it is not cancelled when this composable
    // leaves composition; one lambda serves both the button and the shortcut.
    val updateAllApplications: () -> Unit = { GlobalScope.launch { applicationManager.updateAllInstalledApplications() } }
    val label = i18n.tr(messages[0])
    val style = MaterialTheme.typography.subtitle2
    // Binds the UpdateAll shortcut to the same label and action as the button, so a keypress and a
    // click run identical code.
    val modifier = Modifier.shortcut(UpdateAll, label, updateAllApplications)
    LinkButton(
      label,
      UpdateAllAction(statisticsManager, updateAllApplications),
      modifier,
      style = style
    )
  }
}

/**
 * Holds every list and state the tools screen needs; a caller builds it with current data and
 * invokes it inside composition.
 */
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
            // This section gets an empty click handler and enabled = false, and it never passes an
            // expanded value, unlike the other three sections.
            CollapsibleColumn(
                title = i18n.tr(strings[1]),
                onHeaderClick = {},
                enabled = false,
                customContent = {
                    UpdateAllLink(
                        filter,
                        model,
                        i18n,
                        applicationManager,
                        statisticsManager
                    )
                },
                expandedContent = {
                    ToolsItems(
                        installedTools,
                        selectedIndex
                    )
                }
            )
        }
        if (manuallyInstalledTools.isNotEmpty()) {
            CollapsibleColumn(
                titleContent = {
                    ManualToolsHeader(
                        i18n,
                        model,
                        enforcedManualToolsVisibility,
                        manualToolsVisible
                    )
                },
                onHeaderClick = {
                    ManualToolsToggle(
                        scope, enforcedManualToolsVisibility, manualToolsVisible, storageManager
                    )()
                },
                // An enforced visibility takes precedence over the stored one
                expanded = enforcedManualToolsVisibility.value ?: manualToolsVisible.value,
                expandedContent = {
                    ManuallyInstalledToolsSection(
                        manuallyInstalledTools
                    ).run { invoke() }
                }
            )
        }
        // Mirrors the manual section: with no enforced value and stored false, the section is
        // collapsed.
        if (onlineTools.isNotEmpty()) {
            CollapsibleColumn(
                titleContent = {
                    OnlineToolsHeader(
                        i18n,
                        model,
                        enforcedOnlineToolsVisibility,
                        onlineToolsVisible
                    )()
                },
                onHeaderClick = {
                    OnlineToolsToggle(
                        scope, enforcedOnlineToolsVisibility, onlineToolsVisible, storageManager
                    )()
                },
                expanded = enforcedOnlineToolsVisibility.value ?: onlineToolsVisible.value,
                expandedContent = {
                    OnlineToolsColumn(
                        onlineTools
                    )(this)
                }
            )
        }
        if (availableTools.isNotEmpty()) {
            // One lambda is both the header click handler and the header's own hide callback, so
            // both paths build the same HideAvailableToolsAction.
            val hideAvailableTools: () -> Unit = {
                HideAvailableToolsAction(
                    scope, enforcedAvailableToolsVisibility, availableToolsVisible, storageManager
                )()
            }
            // The resolved visibility is computed once here and read by both the header and the
            // expanded flag, so the two cannot disagree within a composition.
            val resolvedAvailableToolsVisibility = derivedStateOf(
                ResolvedAvailableToolsVisibility(enforcedAvailableToolsVisibility, availableToolsVisible)
            )
            CollapsibleColumn(
                titleContent = {
                    AvailableToolsHeader(
                        i18n,
                        readyToInstallTools,
                        hideAvailableTools,
                        resolvedAvailableToolsVisibility,
                        enforcedAvailableToolsVisibility,
                        availableToolsVisible
                    )()
                },
                onHeaderClick = hideAvailableTools,
                expanded = resolvedAvailableToolsVisibility.value,
                expandedContent = {
                    AvailableToolsContent(
                        availableTools
                    )(this)
                }
            )
        }
    }

    private companion object {
        // Obfuscated string table, unpacked once when the class loads
        val strings: Array<String?> = unpackStrings()

        /**
         * Splits packed into chunks and unscrambles each chunk into the next table slot; the first
         * chunk has a fixed length, and every later chunk is preceded by one char whose code is
         * that chunk's length.
         */
        fun unpackStrings(): Array<String?> {
            val table = arrayOfNulls<String>(3)
            var count = 0
            val packed = ""
            // Empty packed text returns three empty entries at once, so the loop never indexes
            // into an empty string.
            if (packed.isEmpty()) return Array(3) { "" }
            val length = packed.length
            // The code of the apostrophe char is 39, so the first chunk spans indices 0 to 38.
            var chunkLength = '\''.code
            var start = -1
            while (true) {
                // The increment steps past the length char, taking start from -1 to 0 on the first
                // pass; for example, 45 chars whose char 39 has code 5 give chunks 0..38 and
                // 40..44, then start reaches 45 and the loop stops.
                start++
                table[count++] = unscramble(67, toChars(packed.substring(start, start + chunkLength)))
                start += chunkLength
                if (start >= length) {
                    break
                }
                // The char just after a chunk sets the next chunk's length, and the next increment
                // skips over it.
                chunkLength = packed[start].code
            }
            return table
        }

        /**
         * Only a one-char chunk is XORed with 0x2c first; longer chunks pass through, and the
         * returned array is the one that unscramble then mutates.
         */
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
                // The mask for each index mod 7 is combined with key before the XOR, so with key
                // 67 index 0 uses 67 xor 100.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
