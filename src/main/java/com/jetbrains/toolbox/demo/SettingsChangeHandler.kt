/*
 * Applies one settings change to the UI state by making the second settings object of the pair
 * current and replacing the translator when the language differs.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.i18n
import org.xnap.commons.i18n.I18n

internal suspend fun settingsChangeHandler(
    settings: Pair<SelfSettings, SelfSettings>,
    uiTranslator: MutableState<I18n>,
    settingsState: MutableState<SelfSettings>,
) {
    val fresh = settings.second
    // When the two languages are equal, uiTranslator keeps its current value, and only a
    // difference assigns it the imported i18n value.
    if (settings.first.ui.language != fresh.ui.language) {
        uiTranslator.value = i18n
    }
    // This assignment happens on every change, whether or not the language changed.
    settingsState.value = fresh
}
