/*
 * Builds the global settings screen from its cards and sections and lets another screen open it at
 * a chosen field. From scrollToField, Settings derives which collapsible sections start expanded
 * and which one is asked to scroll into view. It passes each section a lambda that flips that
 * section's own expanded flag. relocateOnInit waits one frame and then asks the enclosing
 * scrollable containers to bring the modified element into view.
 */
package compose.views.settings

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import components.layout.View
import compose.AppSettings
import compose.views.settings.components.AccountCard
import compose.views.settings.components.AppCard
import compose.views.settings.components.AppearanceBehaviorSection
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.ToolsSection
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING

/** The settings fields that another screen can open the Settings screen at. */
enum class Fields {
    ShellScripts,
    Proxy,
}

/** The global Settings screen; [scrollToField] expands its section and scrolls it into view. */
@Composable
fun Settings(updates: UpdateInfo, scrollToField: Fields? = null) {
    val settings = AppSettings.current
    // Sets only the initial value. remember keeps later toggles, so a new scrollToField after the
    // first composition does not re-expand a section.
    var toolsExpanded by remember { mutableStateOf(scrollToField == Fields.ShellScripts) }
    var proxyExpanded by remember { mutableStateOf(scrollToField == Fields.Proxy) }

    View(contentPaddings = PaddingValues(vertical = APP_VERTICAL_PADDING)) {
        // Only the app card gets horizontal padding here; the other cards and sections are placed
        // without it.
        Box(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING)) {
            AppCard(updates)
        }
        AccountCard()
        AppearanceBehaviorSection(updates)
        // The second argument is true only when Settings was opened at ShellScripts. The lambda
        // flips toolsExpanded.
        ToolsSection(toolsExpanded, scrollToField == Fields.ShellScripts) { toolsExpanded = !toolsExpanded }
        // ProxySection takes its toggle before its scroll flag, the reverse of ToolsSection's
        // argument order.
        ProxySection(proxyExpanded, { proxyExpanded = !proxyExpanded }, scrollToField == Fields.Proxy)
        // The internal section is composed only when internal settings are enabled.
        if (settings.internal.enabled) {
            InternalSection()
        }
    }
}

/** Scrolls the element into view once, after its first layout. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Modifier.relocateOnInit(): Modifier {
    // remember keeps one requester per call site, so the LaunchedEffect keyed on it runs once
    // rather than on every recomposition.
    val requester = remember { BringIntoViewRequester() }
    LaunchedEffect(requester) {
        // Waits one frame so the element is laid out before bringIntoView asks for its bounds.
        withFrameNanos { }
        requester.bringIntoView()
    }
    // Attaches the requester to the returned modifier; without this, bringIntoView has no element
    // to scroll to.
    return bringIntoViewRequester(requester)
}
