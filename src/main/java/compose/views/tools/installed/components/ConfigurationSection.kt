package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.DesktopPlatform
import androidx.compose.ui.platform.LocalDesktopPlatform
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventSection
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOsIntegration
import com.jetbrains.toolbox.demo.localStatisticsManager

import compose.appSettings
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.DefaultFieldPaddings
import compose.components.form.Field
import compose.components.form.PathInput

import jewel.unit

@Composable
fun ConfigurationSection(model: ApplicationManagerModelLocalEntryModel) {
    val settings = appSettings.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    CollapsibleSection(
        title = i18n.tr(""),
        onExpand = { generator ->
            statisticsManager.event(
                Counters.UI.ToolSettings,
                EventAction.ExpandSection + generator + EventSection.Configuration,
            )
        },
    ) {
        val osIntegration = localOsIntegration.current
        val applicationManager = localApplicationManager.current
        // First field sits flush with the section header, so it drops the default top padding
        Field(
            paddings = PaddingValues(
                DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                0.unit,
                DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                DefaultFieldPaddings.calculateBottomPadding(),
            ),
        ) {
            ToolLocation(model, i18n, applicationManager)
        }

        Field(
            description = i18n.tr(""),
            descriptionContent = {
                ToolVersion(model, i18n)
            },
            labelContent = {
                ShortcutLink(model, i18n, osIntegration)
            },
        ) {
            ToolIcon(model)
        }

        if (LocalDesktopPlatform.current == DesktopPlatform.Windows) {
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
            var showVmOptionsEditor by remember { mutableStateOf(true) }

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

            PathInput(
                value = intellijSettings.dataLocation,
                hint = i18n.tr(""),
                label = i18n.tr(""),
                onValueChange = { path ->
                    applicationManager.updateDataLocation(model, intellijSettings, path)
                },
            )

            Field(
                labelContent = {
                    ProjectsActions(i18n, statisticsManager, applicationManager, model, osIntegration)
                },
            ) {
                ProjectsLabel(i18n)
            }

            if (model.settingsModel.intellij != null) {
                val enabled = settings.shellScripts.enabled
                Field(
                    labelContent = {
                        ShellScriptsToggle(enabled, i18n, statisticsManager)
                    },
                ) {
                    ShellScriptName(enabled, model, i18n, settings, applicationManager)
                }
            }
        }
    }
}

/** Converts an -Xmx value (bytes, or with a k/g/m suffix) to megabytes; unparseable values give 0. */
private fun String.normalizeXmx(): Long =
    toLongOrNull()?.let { it / (1024 * 1024) }
        ?: when {
            endsWith('k') -> (trimEnd('k').toLongOrNull() ?: 0L) / 1024
            endsWith('g') -> (trimEnd('g').toLongOrNull() ?: 0L) * 1024
            endsWith('m') -> trimEnd('m').toLongOrNull() ?: 0L
            else -> toLongOrNull() ?: 0L
        }
