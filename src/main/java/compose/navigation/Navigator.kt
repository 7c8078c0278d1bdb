/*
 * Defines the navigation contract that screens call to move between screens and tabs and to open
 * the settings, agreement and what's-new views. The active screen is held as Compose state, so UI
 * that reads it is redrawn when it changes.
 */
package compose.navigation

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.analytics.EventGenerator

import navigation.Screen

interface Navigator {
    val current: MutableState<Screen>

    /**
     * The event generator defaults to Mouse, so keyboard-driven callers have to pass their own.
     */
    fun navigate(screen: Screen, generator: EventGenerator = EventGenerator.Mouse)

    fun back(generator: EventGenerator = EventGenerator.Mouse)

    /**
     * A null tab is allowed by the signature and is the default.
     */
    fun changeTab(tab: Tab? = null)

    val mainPageTab: Tab

    val previousScreen: Screen?

    fun goBack()

    /**
     * A suspend function, so it can only be called from a coroutine or another suspend function.
     */
    suspend fun navigateToSettings(statisticsManager: StatisticsManager)

    fun openAgreement(agreement: LicenseAgreement, manager: ApplicationManager, item: ToolAndItem)

    fun openWhatsNew(currentFeedItem: RemoteFeedItem, selfUpdates: UpdateInfo)
}
