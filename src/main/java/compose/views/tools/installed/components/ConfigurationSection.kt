/*
 * Builds the collapsible configuration panel for one installed tool, reading its model and the
 * settings, i18n, statistics, OS integration and application manager from composition locals.
 * Expanding the panel logs an analytics event. Each row is a Field: location, version and icon
 * rows for every tool, a run-as-admin toggle on Windows only, and heap, data location and shell
 * script rows only when the model carries IntelliJ settings. Edits are not stored here; each
 * callback hands the new value to the application manager together with the model.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.AppSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.LinkButton
import compose.components.form.DescriptionEntry
import compose.components.form.defaultFieldPaddings
import compose.components.layout.CARD_ICON_SIZE
import compose.components.form.Field
import compose.components.form.PathInput

import jewel.ImageFromDataUrl
import jewel.unit

import org.xnap.commons.i18n.I18n

@Composable
fun ConfigurationSection(model: ApplicationManagerModelLocalEntryModel) {
    // Read once per composition; only the shell scripts row uses it, to decide whether the script
    // name input is enabled.
    val settings = AppSettings.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // The generator passed to onExpand is put between the expand action and the Configuration
    // section, so each way of expanding the panel is counted as its own event.
    CollapsibleSection(
        title = i18n.tr(""),
        onExpand = { generator ->
            statisticsManager.event(
                Counters.UI.ToolSettings,
                EventAction.ExpandSection + generator + EventSection.Configuration,
            )
        },
    ) {
        // These locals are read inside the content lambda, so they are resolved only when the
        // section content is composed.
        val osIntegration = LocalOsIntegration.current
        val applicationManager = LocalApplicationManager.current
        // First field sits flush with the section header, so it drops the default top padding
        Field(
            paddings = PaddingValues(
                defaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                0.unit,
                defaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                defaultFieldPaddings.calculateBottomPadding(),
            ),
        ) {
            ToolLocation(model, i18n, osIntegration)
        }

        Field(
            description = {
                DescriptionEntry(i18n.tr(""))
                ToolVersion(model)
                ShortcutLink(model, i18n, osIntegration)
            },
        ) {
            ToolIcon(model)
        }

        // On other systems no run-as-admin row is emitted at all. When the model has no settings
        // the checkbox shows unchecked, and toggling it still calls updateRunAsAdmin with the
        // model.
        if (OS.isWindows()) {
            BooleanPreference(
                i18n.tr(""),
                model.settings?.runAsAdmin ?: false,
                { checked ->
                    applicationManager.updateRunAsAdmin(model, checked)
                },
            )
        }

        val intellijSettings = model.settingsModel.intellij
        if (intellijSettings != null) {
            // The expanded flag lives here, not inside VmOptionsEditor, so the editor is
            // controlled from outside. It starts expanded and is remembered across recompositions.
            var showVmOptionsEditor by remember { mutableStateOf(true) }

            // The label shows the default heap in megabytes: a defaultXmx of "2g" gives 2048, and
            // "512m" gives 512.
            Field(
                label = i18n.tr("", intellijSettings.defaultXmx.normalizeXmx()),
            ) {
                VmOptionsEditor(
                    i18n,
                    intellijSettings,
                    applicationManager,
                    model,
                    expanded = showVmOptionsEditor,
                    onExpandedChange = { showVmOptionsEditor = it },
                )
            }

            // Every edit calls updateDataLocation with the model, the IntelliJ settings and the
            // new path.
            PathInput(
                path = intellijSettings.dataLocation,
                description = i18n.tr(""),
                label = i18n.tr(""),
                onValueChange = { path ->
                    applicationManager.updateDataLocation(model, intellijSettings, path)
                },
            )

            // The two helpers are called here and return the content that Field then places as its
            // description and its input.
            Field(
                description = ConfigurationSectionColumnContent(i18n, statisticsManager, applicationManager, model, osIntegration),
                input = ConfigurationSectionLabelContent(i18n),
            )

            if (model.settingsModel.intellij != null) {
                val enabled = settings.shellScripts.enabled
                // The helpers return lambdas taking the field's scope, which is why their results
                // are invoked with this.
                Field(
                    description = {
                        ShellScriptDescription(enabled, i18n, statisticsManager)(this)
                    },
                ) {
                    ShellScriptNameInput(enabled, model, i18n, settings, applicationManager)(this)
                }
            }
        }

        // This field sits outside the IntelliJ check, so it is shown for every tool.
        Field {
            ConfigurationSectionInput(model, i18n, applicationManager)(this)
        }
    }
}

/** Converts an -Xmx value (bytes, or with a k/g/m suffix) to megabytes; unparseable values give 0. */
internal fun String.normalizeXmx(): Long =
    toLongOrNull()?.let { it / (1024 * 1024) }
        ?: when {
            // Only lowercase suffixes match. "524288k" gives 512, and "2G" falls through to the
            // else branch and yields 0. Plain numbers were already handled above as bytes, so
            // 1073741824 gives 1024.
            endsWith('k') -> (trimEnd('k').toLongOrNull() ?: 0L) / 1024
            endsWith('g') -> (trimEnd('g').toLongOrNull() ?: 0L) * 1024
            endsWith('m') -> trimEnd('m').toLongOrNull() ?: 0L
            else -> toLongOrNull() ?: 0L
        }

/** The tool's install location: the path, a button that copies it and a link that opens it in the file manager. */
@Composable
private fun ToolLocation(model: ApplicationManagerModelLocalEntryModel, i18n: I18n, osIntegration: OSIntegrationManager) {
    Column {
        Row {
            // The path content takes the Row's scope as receiver, while the copy button is invoked
            // without one.
            DisplayPathContent(model).invoke(this)
            CopyFullPathContent(model, i18n).invoke()
        }
        // Placed under the Row, so the open-in-file-manager link sits on its own line beneath the
        // path and copy button.
        ConfigurationColumnContent(i18n, osIntegration, model).invoke(this)
    }
}

/** The installed version of the tool. */
@Composable
private fun ToolVersion(model: ApplicationManagerModelLocalEntryModel) {
    DescriptionEntry(model.feedItem.version)
}

/** A link that opens the folder of the tool's launcher. */
@Composable
private fun ShortcutLink(model: ApplicationManagerModelLocalEntryModel, i18n: I18n, osIntegration: OSIntegrationManager) {
    DescriptionEntry {
        LinkButton(i18n.tr(""), { osIntegration.openPath(model.fullPath) })
    }
}

/** The tool's icon. */
@Composable
private fun ToolIcon(model: ApplicationManagerModelLocalEntryModel) {
    ImageFromDataUrl(model.feedItem.iconUrl, model.feedItem.name, Modifier.size(CARD_ICON_SIZE))
}

/** The maximum heap size editor, shown while [expanded]. */
@Composable
private fun RowScope.VmOptionsEditor(
    i18n: I18n,
    intellijSettings: IntelliJModel,
    applicationManager: ApplicationManager,
    model: ApplicationManagerModelLocalEntryModel,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
) {
    // Remembered outside the if, so the validity state is kept while the editor is collapsed and
    // is still there when it is expanded again.
    val isValidXmx = remember { mutableStateOf(true) }
    if (expanded) {
        XmxInputRow(i18n, intellijSettings, isValidXmx, applicationManager, model)(this)
    }
}
