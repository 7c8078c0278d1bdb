/*
 * Two modifiers track pointer hover. hoverable writes enter and exit into a boolean state and
 * paints HOVER_BACKGROUND.current() while hovered and enabled, otherwise backgroundColor.
 * hoverIndication instead reports hover as press interactions on a MutableInteractionSource: enter
 * emits a Press, exit emits the Release of that Press, and disposal cancels any Press still open.
 * Every filter callback returns false, so the move events stay unconsumed.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package compose.components.decorations

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import kotlinx.coroutines.launch

import unnamed.HOVER_BACKGROUND

/**
 * The default state is remembered per call site; pass one in to read hover from outside. enabled
 * only picks the color, so state still changes when disabled.
 */
@Composable
fun Modifier.hoverable(
    state: MutableState<Boolean> = remember { mutableStateOf(false) },
    backgroundColor: Color = Color.Transparent,
    enabled: Boolean = true
): Modifier =
    pointerMoveFilter(
        onExit = {
            state.value = false
            false
        },
        onEnter = {
            state.value = true
            false
        }
    ).background(
        if (state.value && enabled) HOVER_BACKGROUND.current() else backgroundColor
    )

@Composable
fun Modifier.hoverIndication(source: MutableInteractionSource, enabled: Boolean): Modifier =
    composed(
        factory = {
            if (!enabled) {

                // Returns the factory's receiver unchanged, so no hover tracking is added.
                this

            } else {

                val scope = rememberCoroutineScope()
                // Holds the Press currently open on source so exit or disposal can pair a Release
                // or Cancel with it; null means not hovered.
                val hoverInteraction = remember { mutableStateOf<PressInteraction.Press?>(null) }

                // Keyed on source: if source changes or the modifier leaves composition, an open
                // Press is cancelled, using tryEmit because onDispose cannot suspend.
                DisposableEffect(source) {
                    onDispose {
                        hoverInteraction.value?.let { oldValue ->
                            val interaction = PressInteraction.Cancel(oldValue)
                            source.tryEmit(interaction)
                            hoverInteraction.value = null
                        }
                    }
                }

                Modifier.pointerMoveFilter(
                    onExit = {
                        hoverInteraction.value?.let {
                            // emit suspends, so it runs in the remembered scope.
                            scope.launch {
                                source.emit(PressInteraction.Release(it))
                                hoverInteraction.value = null
                            }
                        }
                        false
                    },
                    onEnter = {
                        scope.launch {
                            // Offset.Zero is used because hover carries no press position here.
                            val interaction = PressInteraction.Press(Offset.Zero)
                            source.emit(interaction)
                            hoverInteraction.value = interaction
                        }
                        false
                    }
                )
            }
        }
    )
