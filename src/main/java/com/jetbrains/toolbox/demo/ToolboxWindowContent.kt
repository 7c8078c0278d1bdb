/*
 * Builds the Compose content of a toolbox window and keeps its saveable values in the registry
 * given to the constructor. invoke installs that registry as the local one and then calls content.
 * content picks a start screen, restores or creates a navigator, and registers signal
 * subscriptions that drive navigation and settings. It then gathers application, update, settings
 * and language state and hands it, inside the Jewel theme, to ProvidersContent.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.getI18n
import jewel.JewelTheme
import navigation.Screen
import org.xnap.commons.i18n.I18n
import unnamed.DisposableSignalSubscription

class ToolboxWindowContent(private val saveableStateRegistry: SaveableStateRegistry,
                           private val toolboxWindow: ToolboxWindow,
                           private val initialScreen: Screen,
                           private val composeApplicationWindow: ToolboxWindow.ComposeApplicationWindow,
) {

    /**
     * Without this provider, the rememberSaveable calls in content would use whatever registry is
     * ambient instead of the one this window owns.
     */
    @Composable
    operator fun invoke() {
        CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
            content()
        }
    }

    @Composable
    fun content() {
        // The end user agreement is shown first until the privacy policy has been accepted
        val startScreen = if (toolboxWindow.jbPrivacyPolicy.isAccepted())
            initialScreen
        else
            Screen.EndUserAgreement
        // rememberSaveable has no keys here, so the navigator is made only once per saved entry,
        // and a later change of startScreen does not rebuild it.
        val navigator = rememberSaveable {
            NavigatorFactory(
                toolboxWindow,
                startScreen,
                saveableStateRegistry
            )()
        }
        // The effect is keyed on startScreen. If a recomposition sees startScreen change from
        // Screen.EndUserAgreement to initialScreen, the running effect is cancelled and this one
        // starts again, moving the existing navigator to the new screen.
        LaunchedEffect(startScreen) {
            navigateToStartScreen(
                startScreen,
                navigator
            )()
        }
        // Reading this as State makes changes in the application manager's state recompose this
        // content, and updateInfo below works the same way.
        val model = toolboxWindow.applicationManager.state.collectAsState()
        // This state is remembered once. Later settings and language values reach it only through
        // settingsChangeEffect, which receives this state and i18nState.
        val settingsState: MutableState<SelfSettings> = remember {
            mutableStateOf(toolboxWindow.settingsManager.getSettingsCopy(true))
        }
        val i18nState: MutableState<I18n> = remember {
            mutableStateOf(getI18n())
        }
        // Every subscription below gets the same navigator that the start-screen effect uses, so
        // the screen changes they cause all act on one navigator.
        DisposableSignalSubscription {
            subscribeToMainScreenSignal(
                toolboxWindow,
                navigator
            )
        }
        DisposableSignalSubscription {
            subscribeToSettingsSignal(
                toolboxWindow,
                navigator
            )
        }
        DisposableSignalSubscription {
            subscribeToAboutSignal(
                toolboxWindow,
                navigator
            )
        }
        DisposableSignalSubscription {
            subscribeToNotificationsSignal(
                toolboxWindow,
                navigator
            )
        }
        DisposableSignalSubscription {
            subscribeToUpdatesSignal(
                toolboxWindow,
                navigator
            )
        }
        // The lambda's receiver is passed on as the last argument, and the same is done for
        // proxyCredentialsEffect below.
        DisposableSignalSubscription {
            settingsChangeEffect(
                toolboxWindow,
                i18nState,
                settingsState,
                this
            )
        }
        // These calls take ready-made subscription objects instead of a lambda.
        DisposableSignalSubscription(toolboxWindow.licenseAgreementEffect(navigator))
        DisposableSignalSubscription(ProposeInstallSubscription(toolboxWindow, navigator))
        DisposableSignalSubscription(ProposeConfigSubscription(toolboxWindow, navigator))
        DisposableSignalSubscription(ModalActionProgressSubscription(toolboxWindow, navigator))
        DisposableSignalSubscription(ModalActionFinishedSubscription(toolboxWindow, navigator))
        DisposableSignalSubscription { proxyCredentialsEffect(toolboxWindow, navigator, this) }
        val updateInfo = toolboxWindow.updateManager.status.collectAsState()
        toolboxWindow.ApplicationShortcuts(
            composeApplicationWindow,
            navigator,
            toolboxWindow.applicationManager
        )
        // SnackbarHostStateFactory serves as the init lambda, so this host state is kept in the
        // same registry as the navigator.
        val snackbarHostState: SnackbarHostState = rememberSaveable(init = SnackbarHostStateFactory)
        val scaffoldState = rememberScaffoldState(
            snackbarHostState = snackbarHostState
        )
        // This call runs on every recomposition, and each time it receives the same remembered
        // host state.
        toolboxWindow.snackbarManager.connect(scaffoldState.snackbarHostState)
        DisposableSignalSubscription {
            subscribeToErrorsSignal(
                toolboxWindow,
                navigator
            )
        }
        // The dark-theme flag is read each time this block composes and is passed to the theme.
        JewelTheme(toolboxWindow.themeManager.isDarkTheme) {
            ProvidersContent(
                composeApplicationWindow,
                navigator,
                toolboxWindow,
                settingsState,
                i18nState,
                scaffoldState,
                model,
                updateInfo
            )
        }
    }
}
