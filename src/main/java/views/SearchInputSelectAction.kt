/*
 * Records a hotkey search-activation event, runs the selection callback, then requests focus, in
 * that order.
 */
package views

import androidx.compose.ui.focus.FocusRequester

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

internal class SearchInputSelectAction(
	private val statisticsManager: StatisticsManager,
	private val navigator: Navigator,
	private val selectValue: () -> Unit,
	private val focusRequester: FocusRequester
) {
	operator fun invoke() {
		// Counts under Tools when the main page is on the Tools tab, and under Projects for every
		// other tab.
		this.statisticsManager.event(if (this.navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects, EventAction.SearchActivation + EventGenerator.Hotkey)
		this.selectValue()
		this.focusRequester.requestFocus()
	}
}
