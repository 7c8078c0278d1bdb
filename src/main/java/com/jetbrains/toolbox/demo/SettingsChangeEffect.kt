/*
 * Subscribes to settings changes and passes each change, along with the translator and settings
 * states, to settingsChangeHandler. This way the MutableState values track what the settings
 * manager reports.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.datamodel.SelfSettings
import org.xnap.commons.i18n.I18n

/**
 * The subscription delivers both settings objects of each change together as one Pair.
 */
internal fun settingsChangeEffect(
    window: ToolboxWindow,
    uiTranslator: MutableState<I18n>,
    settingsState: MutableState<SelfSettings>,
    scope: DisposableEffectScope,
): Subscription<Pair<SelfSettings, SelfSettings>> = window.settingsManager.settingsChanged { change ->
    settingsChangeHandler(change, uiTranslator, settingsState)
}
