/*
 * This composable exposes the window's managers, the navigator, the current settings and the
 * current translator to everything below it through composition locals. It then renders a Scaffold
 * with the dismissable snackbar host, and the Scaffold's body comes from
 * ToolboxWindowTooltipContent. The values of settingsState and uiTranslatorState are read here, so
 * a change to either one recomposes this function and provides the new values. The scaffoldState
 * passed in belongs to the caller, so its snackbar state outlives this function.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHost
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.AppSettings
import navigation.LocalNavigator
import navigation.NavigatorImpl
import org.xnap.commons.i18n.I18n

@Composable
internal fun ProvidersContent(
    composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
    navigator: NavigatorImpl,
    window: ToolboxWindow,
    settingsState: MutableState<SelfSettings>,
    uiTranslatorState: MutableState<I18n>,
    scaffoldState: ScaffoldState,
    modelState: State<ModelJson>,
    updateInfoState: State<UpdateInfo>
) {

    // Each provided value is visible only to code composed inside this lambda, so the saveable
    // state holder and the whole Scaffold must stay inside it.
    CompositionLocalProvider(
        LocalApplicationWindow provides composeApplicationWindow,
        LocalNavigator provides navigator,
        AppSettings provides settingsState.value,
        LocalApplicationManager provides window.applicationManager,
        LocalProjectsManager provides window.projectsManager,
        LocalAccountManager provides window.accountManager,
        LocalOsIntegration provides window.osIntegrationManager,
        LocalSettingsManager provides window.settingsManager,
        LocalStorageManager provides window.storageManager,
        LocalUpdateManager provides window.updateManager,
        LocalDiskUsage provides window.diskUsage,
        LocalFeedjetManager provides window.feedjetManager,
        LocalThemeManager provides window.themeManager,
        LocalI18n provides uiTranslatorState.value,
        LocalSnackbarManager provides window.snackbarManager,
        LocalExternalResourceLoader provides window.resourceLoader,
        LocalStatisticsManager provides window.statisticsManager,
        LocalEnterpriseConfigManager provides window.configManager
    ) {

        // The holder is remembered across recompositions, so state saved under each key survives
        // while child content is swapped in and out.
        val saveableStateHolder = rememberSaveableStateHolder()
        Scaffold(
            scaffoldState = scaffoldState,
            snackbarHost = dismissableSnackbarHost
        ) {
            // ToolboxWindowTooltipContent returns a callable, which is invoked at once with the
            // Scaffold's content padding passed as it.
            ToolboxWindowTooltipContent(
                stateHolder = saveableStateHolder,
                navigator = navigator,
                window = window,
                modelState = modelState,
                updateInfoState = updateInfoState
            )(it)
        }

    }
}
