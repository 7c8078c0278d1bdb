/*
 * Shows the install footer for one tool build: a full-width box of fixed height in which an
 * install button fades out and install progress fades in. It reads the application manager's state
 * from composition locals and finds the local entry that matches the tool and the build. That
 * entry's progress decides which of the two is shown. The button label depends on whether the tool
 * is online and whether the version is displayed, and a click always hands the callback, manager
 * and version to InstallClickAction.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra

import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.unit

@Suppress("EmptyMethod")
private object InstallFooterAnimTexts {
    /**
     * Text keys read by fixed index; in each tra call the first index is the message and the
     * second is paired with version.nameAndVersion.
     */
    val strings = arrayOf(
        "\u0001B\u001A=8\u0014A'3U",
        "/>-1Q\u001Cu\u0005\u0001z\u0014\u0014(N!?>-7Z9qCY",
        "\n*N!?>-7z7rCY",
        ".\\\u0011(<*C3\n9sCH",
        "F(3-B) =?YZF:\u0010T$3)|A*",
        "\u0015;\\8)46Q7=\tV+?;~ \u0000(\u007F<\u000F(~\u0002)#!\u007F\u001E}XD'\u000F:\u007F\u0017X",
        "\u001B;\\8)46Q7=\tV+?;~ \u0000(\u007F<\u000F(~\u0002)#!\u007F\u001E}XD'\u000F:\u007F\u0017",
        "\u0013+\u0000-7>\\X3!0Y=\u0010T$3)|A*z)\u0001y?\u0005",
    )
}

@Composable
fun ToolInstallFooter(
    tool: ApplicationManagerModelRemoteEntryModel,
    version: ApplicationManagerModelRemoteFeedItem = tool.feedItem,
    displayVersion: Boolean = true,
    onInstallEvent: () -> Unit = EmptyInstallEvent,
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    // collectAsState recomposes this footer whenever the manager's state emits, so progress stays
    // current.
    val state by applicationManager.state.collectAsState()
    // Null when no local entry matches this tool and build, which makes progress null as well.
    val installed = state.matchLocalEntry(tool, version.build)
    val progress = installed?.progress

    // Keyed on progress, so the check runs again when progress changes. For example, when an
    // install finishes and progress returns to null, a build now found in installedBuilds gives
    // true and hides the button.
    val installedLocally = remember(progress) { mutableStateOf(progress == null && tool.installedBuilds.contains(version.build)) }

    Box(
        modifier = Modifier.fillMaxWidth().height(3.5.unit), contentAlignment = Alignment.CenterStart
    ) {
        // When the build is installed and idle, both fade blocks are hidden and the box stays
        // empty.
        FadeInOut(visible = progress == null && !installedLocally.value) {
            // Online and offline tools differ only in their text keys; the click action is the
            // same.
            if (tool.isOnline) {
                Button(
                    if (displayVersion) tra(i18n, InstallFooterAnimTexts.strings[3], InstallFooterAnimTexts.strings[2] to version.nameAndVersion)
                    else i18n.tr(InstallFooterAnimTexts.strings[0]),
                    InstallClickAction(onInstallEvent, applicationManager, version),
                    primary = true,
                )
            } else {
                Button(
                    if (displayVersion) tra(i18n, InstallFooterAnimTexts.strings[4], InstallFooterAnimTexts.strings[5] to version.nameAndVersion)
                    else i18n.tr(InstallFooterAnimTexts.strings[7]),
                    InstallClickAction(onInstallEvent, applicationManager, version),
                    primary = true,
                )
            }
        }
        FadeInOut(visible = progress != null) {
            // progress is a local val, so this null check smart-casts it for InstallProgress.
            progress?.let {
                InstallProgress(
                    progress = progress,
                )
            }
        }
    }
}
