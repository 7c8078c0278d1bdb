/*
 * Draws the window body for whichever screen the navigator currently holds, passing it data read
 * from the model and update-info states. The branch is chosen by the runtime type of the current
 * screen. Screens that refer to a tool or to what's-new text first check that it exists. If it is
 * missing, navigator.back() is called instead of drawing a view. Screen types without a branch
 * fall into the empty else and draw nothing.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.Settings as GlobalSettings
import compose.views.settings.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.available.WhatsNew as AvailableWhatsNew
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.Settings as InstalledSettings
import compose.views.tools.installed.WhatsNew as InstalledWhatsNew
import navigation.NavigatorImpl
import navigation.Screen
import views.Main
import views.ThirdParty

class ToolboxWindowNavigationContent(
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val modelState: State<ModelJson>,
    private val updateInfoState: State<UpdateInfo>
) {

    @Composable
    operator fun invoke() {
        // Binding the screen in the when subject smart-casts it inside each branch, so fields such
        // as scrollToField or idAndChannel can be read directly.
        when (val screen = navigator.current.value) {
            is Screen.Main -> {
                Main(modelState.value, updateInfoState.value)
            }
            is Screen.Settings -> {
                GlobalSettings(updateInfoState.value, screen.scrollToField)
            }
            is Screen.TestWhatsNew -> {
                TestWhatsNew()
            }
            is Screen.ThirdParty -> {
                ThirdParty()
            }
            is Screen.InstalledToolSettings -> {
                // Installed tools are matched on both application type and channel, so one app
                // installed on two channels resolves to the right entry. The first match wins.
                val tool = modelState.value.local.find {
                    it.feedItem.applicationType == screen.idAndChannel.applicationId &&
                            it.channelId == screen.idAndChannel.channelId
                }
                // InstalledSettings returns Unit, so the let result is non-null only when a tool
                // was found. A null find result sends control to navigator.back().
                tool?.let {
                    InstalledSettings(tool)
                } ?: navigator.back()
            }
            is Screen.AvailableTool -> {
                // Available tools are searched in the remote list by application type only, with
                // no channel check.
                val tool = modelState.value.remote.find { it.feedItem.applicationType == screen.applicationId }
                tool?.let {
                    Overview(tool)
                } ?: navigator.back()
            }
            is Screen.ToolVersions -> {
                val tool = modelState.value.remote.find { it.feedItem.applicationType == screen.applicationId }
                tool?.let {
                    OtherVersions(tool)
                } ?: navigator.back()
            }
            is Screen.EndUserAgreement -> {
                // The agreement view takes its privacy policy from the window, not from the model.
                EndUserAgreement(window.jbPrivacyPolicy)
            }
            is Screen.KitchenSink -> {
                KitchenSink()
            }
            is Screen.WhatsNewInInstalledTool -> {
                // isDetected picks which list to search. For example, true searches
                // modelState.value.manual and false searches modelState.value.local.
                val tools = if (screen.isDetected) modelState.value.manual else modelState.value.local
                val (applicationId, channelId) = screen.applicationIdAndChannel
                val tool = tools.find {
                    it.feedItem.applicationType == applicationId &&
                            it.channelId == channelId
                }
                // The found tool only decides whether to render. The view itself receives the
                // version and the id pair from the screen object.
                tool?.let {
                    InstalledWhatsNew(screen.toolVersion, screen.applicationIdAndChannel)
                } ?: navigator.back()
            }
            is Screen.WhatsNewInAvailableTool -> {
                // The return leaves invoke entirely when the version has no whatsNew, so
                // AvailableWhatsNew is never called with missing text.
                screen.toolVersion.whatsNew ?: return navigator.back()
                AvailableWhatsNew(screen.toolVersion, screen.applicationId)
            }
            is Screen.WhatsNewInApp -> {
                screen.updateInfo.whats_new ?: return navigator.back()
                WhatsNewInLatestApp()
            }
            is Screen.WhatsNewInCurrentApp -> {
                // Keeping whatsNew in a local val lets the elvis-return smart-cast it to non-null
                // for the call below.
                val whatsNew = screen.currentFeedItem.whatsNew
                whatsNew ?: return navigator.back()
                WhatsNewInCurrentApp(whatsNew)
            }
            is Screen.LicenseAgreement -> {
                LicenseAgreement(screen.toolAndItem)
            }
            is Screen.ProposeInstall -> {
                ProposeInstall(screen.feedItem)
            }
            is Screen.ProposeEnterpriseConfig -> {
                ProposeEnterpriseConfig(screen.signedConfig)
            }
            is Screen.ModalAction -> {
                ModalAction(screen.message)
            }
            else -> {

            }
        }

    }

}
