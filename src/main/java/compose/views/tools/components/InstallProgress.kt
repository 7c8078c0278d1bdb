/*
 * Shows an install's current task name inside a Loader. A change subscription copies the name into
 * Compose state. Extra content fades in only while the action is cancellable and not yet
 * cancelled.
 */
package compose.views.tools.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.Loader
import compose.components.decorations.FadeInOut

import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DisposableSignalSubscription

@Composable
public fun InstallProgress(progress: ActionProgress) {
    val i18n = LocalI18n.current
    // Seeded from the progress so the first frame already has a name; remember keeps the value
    // across recompositions.
    var status by remember {
        mutableStateOf(progress.shortTaskName)
    }

    // Each change rereads shortTaskName into status, which recomposes the Text below.
    DisposableSignalSubscription { progress.onChanged { status = progress.shortTaskName } }
    Loader {
        Spacer(Modifier.width(0.5.unit))
        Text(status)
        // Both flags must hold, so a cancelled action hides the content even if it stays
        // cancellable.
        FadeInOut(progress.isCancelable && !progress.isCancelled) {
            InstallProgressContent(i18n, progress)(this)
        }
    }
}
