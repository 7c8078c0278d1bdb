package compose.navigation

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator

import navigation.Screen

interface Navigator {
    val current: MutableState<Screen>

    fun navigate(screen: Screen, generator: EventGenerator = EventGenerator.Mouse)

    fun back(generator: EventGenerator = EventGenerator.Mouse)

    fun changeTab(tab: Tab? = null)

    val mainPageTab: Tab

    val previousScreen: Screen?
}
