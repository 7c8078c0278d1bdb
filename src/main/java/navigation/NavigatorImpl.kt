/*
 * Holds the current screen as Compose state, plus a stack of earlier screens and the selected
 * main-page tab. navigate records the current screen on the stack, if that screen allows going
 * back, before switching. back pops that stack instead. Both report a NavigationContext through
 * navigationContextCallback after the screen has changed. Tab changes only take effect while the
 * Main screen is shown, and each is followed by tabSelectedCallback.
 */
package navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.ViewHeaderBack
import compose.views.AcceptAndInstallAction
import views.MainMenuSettingsAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator

class NavigatorImpl(
    startScreen: Screen? = null,
    storageManager: StorageManager,
    private val saveStateCallback: () -> Unit = {},
    private val tabSelectedCallback: (Tab) -> Unit = {},
    private val navigationContextCallback: (NavigationContext) -> Unit = {},
) : Navigator {
    private val undoStack: MutableList<Screen> = mutableListOf()
    // Falls back to Screen.Main when no start screen is given.
    override val current: MutableState<Screen> = mutableStateOf(startScreen ?: Screen.Main)
    // Starts from the tab held in the storage manager's storage.
    private val mainPageTabState: MutableState<Tab> = mutableStateOf(storageManager.storage.selectedMainPageTab)

    override val mainPageTab: Tab
        get() = mainPageTabState.value

    private fun setMainPageTab(tab: Tab) {
        mainPageTabState.value = tab
    }

    override val previousScreen: Screen?
        get() = undoStack.lastOrNull()

    override fun navigate(screen: Screen, generator: EventGenerator) {
        // Navigating to a screen with the same id is a no-op: no push, no save and no callback.
        if (current.value.id == screen.id) return
        // Screens whose canGoBack is false are never pushed, so back skips over them.
        if (current.value.canGoBack) undoStack.add(current.value)
        saveStateCallback()
        // Built before current is replaced, so that from holds the screen being left.
        val navigationContext = NavigationContext(current.value, screen, generator)
        current.value = screen
        navigationContextCallback(navigationContext)
    }

    override fun changeTab(tab: Tab?) {
        // Tab changes are ignored on any screen other than Main.
        if (current.value == Screen.Main) {
            saveStateCallback()
            // Without an explicit tab, switch to the other one
            val newTab = tab ?: when (mainPageTab) {
                Tab.Projects -> Tab.Tools
                Tab.Tools -> Tab.Projects
            }
            setMainPageTab(newTab)
            tabSelectedCallback(mainPageTab)
        }
    }

    override fun back(generator: EventGenerator) {
        // An empty stack yields Screen.Main, and back pushes nothing, so there is no forward
        // history.
        val screen: Screen = undoStack.removeLastOrNull() ?: Screen.Main
        val navigationContext = NavigationContext(current.value, screen, generator)
        current.value = screen
        navigationContextCallback(navigationContext)
    }

    override fun goBack() = ViewHeaderBack(this)()

    override suspend fun navigateToSettings(statisticsManager: StatisticsManager) = MainMenuSettingsAction(statisticsManager, this)()

    override fun openAgreement(agreement: LicenseAgreement, manager: ApplicationManager, item: ToolAndItem) =
        AcceptAndInstallAction(agreement, this, manager, item)()

    override fun openWhatsNew(currentFeedItem: RemoteFeedItem, selfUpdates: UpdateInfo) =
        navigate(Screen.WhatsNewInCurrentApp(currentFeedItem))
}
