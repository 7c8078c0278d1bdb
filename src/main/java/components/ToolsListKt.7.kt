package components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

@Composable
private fun ProgressBar(progress: ActionProgress) {
    val i18n: I18n = LocalI18n.current

    val progressState = progress.state.sample(100).collectAsState(progress.state.value)
    val animatedProgress = remember { Animatable(progressState.value) }

    // Animate the progress
    LaunchedEffect(progressState.value) {
        animatedProgress.animateTo(progressState.value, ProgressIndicatorDefaults.ProgressAnimationSpec)
    }

    var title by remember { mutableStateOf(progress.shortTaskName) }

    // Register progress change handler
    DisposableSignalSubscription {
        progress.onChanged {
            title = progress.shortTaskName
        }
    }

    // actual rendering
    Column {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.body2)
            if (progress.isCancelable) {
                LinkButton(i18n.tr(strings[13])) {
                    GlobalScope.launch {
                        progress.cancel()
                    }
                }
            }
        }

        val barModifier = Modifier.padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth / 2))
        if (progressState.value <= 0.0001f) {
            LinearProgressIndicator(barModifier)
        } else {
            LinearProgressIndicator(animatedProgress.value, barModifier)
        }
    }
}
