/*
 * Builds a disposable-effect body that hooks license-agreement prompts into navigation.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem
import navigation.NavigatorImpl
import navigation.Screen

/**
 * Each item the application manager asks to accept opens the license agreement screen; the body
 * returns the manager's subscription.
 */
internal fun ToolboxWindow.licenseAgreementEffect(
    navigator: NavigatorImpl,
): DisposableEffectScope.() -> Subscription<ToolAndItem> = {
    applicationManager.askToAcceptLicenseAgreement { item ->
        navigator.navigate(Screen.LicenseAgreement(item))
    }
}
