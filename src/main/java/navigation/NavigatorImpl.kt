package navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator

class NavigatorImpl(
    initialScreen: Screen? = null,
    storageManager: StorageManager,
    private val onBeforeNavigate: () -> Unit = {},
    private val onAfterTabChange: (Tab) -> Unit = {},
    private val onAfterNavigate: (NavigationContext) -> Unit = {},
) : Navigator {
    private val undoStack: MutableList<Screen> = mutableListOf()
    override val current: MutableState<Screen> = mutableStateOf(initialScreen ?: Screen.Main)
    private val mainPageTabState: MutableState<Tab> = mutableStateOf(storageManager.storage.selectedMainPageTab)

    override val mainPageTab: Tab
        get() = mainPageTabState.value

    private fun setMainPageTab(tab: Tab) {
        mainPageTabState.value = tab
    }

    override val previousScreen: Screen?
        get() = undoStack.lastOrNull()

    override fun navigate(screen: Screen, generator: EventGenerator) {
        if (current.value.id == screen.id) return
        if (current.value.canGoBack) undoStack.add(current.value)
        onBeforeNavigate()
        val navigationContext = NavigationContext(current.value, screen, generator)
        current.value = screen
        onAfterNavigate(navigationContext)
    }

    override fun changeTab(tab: Tab?) {
        if (current.value == Screen.Main) {
            onBeforeNavigate()
            // Without an explicit tab, switch to the other one
            val newTab = tab ?: when (mainPageTab) {
                Tab.Projects -> Tab.Tools
                Tab.Tools -> Tab.Projects
            }
            setMainPageTab(newTab)
            onAfterTabChange(mainPageTab)
        }
    }

    override fun back(generator: EventGenerator) {
        val screen: Screen = undoStack.removeLastOrNull() ?: Screen.Main
        val navigationContext = NavigationContext(current.value, screen, generator)
        current.value = screen
        onAfterNavigate(navigationContext)
    }
}
