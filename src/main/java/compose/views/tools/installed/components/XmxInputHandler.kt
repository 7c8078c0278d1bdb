/*
 * Handles each edit of a heap-size text field by parsing it as a whole number and recording in
 * shared Compose state whether it reaches the normalized default heap size. Only valid values are
 * saved: a copied settings model with the new heap value is applied through the application
 * manager in a background coroutine.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class XmxInputHandler(
    private val intellijSettings: IntelliJModel,
    private val isValidXmxDelegate: MutableState<Boolean>,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel
) : (String) -> Unit {
    override fun invoke(input: String) {
        val xmx = input.toLongOrNull()

        // Blank or non-numeric text parses to null and is marked invalid; if the normalized
        // default were 512, input 256 fails and 1024 passes.
        isValidXmxDelegate.value =
            xmx != null && xmx >= intellijSettings.defaultXmx.normalizeXmx()

        if (isValidXmxDelegate.value) {
            GlobalScope.launch {
                val applicationType = tool.feedItem.applicationType
                val channelId = tool.channelId
                val settingsModel = tool.settingsModel
                // The number gets an m suffix, so input 2048 is stored as 2048m.
                val changedIntellijSettings = intellijSettings.copy(maximumHeapSizeMB = "${xmx}m")
                val changedApplicationSettings =
                    settingsModel.copy(intellijSettingsModel = changedIntellijSettings)
                applicationManager.applySettingsModel(
                    applicationType,
                    channelId,
                    changedApplicationSettings
                )
            }
        }
    }
}
