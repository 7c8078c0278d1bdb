/*
 * Renders a Material snackbar from SnackbarData, splitting its message into a heading line and a
 * body line, and adding an action button only when the data carries an action label. On first
 * composition the snackbar takes keyboard focus through a remembered FocusRequester, so its
 * preview key handler sees keys before any child does. Enter then calls performAction and Escape
 * calls dismiss on the same SnackbarData.
 */
package compose.components.snackbars

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.jetbrains.toolbox.Strings
import jewel.jewelTypography
import jewel.unit
import unnamed.SNACKBAR_BACKGROUND
import unnamed.SNACKBAR_TEXT_COLOR

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DismissableSnackbar(data: SnackbarData, modifier: Modifier = Modifier) {
    // remember keeps one FocusRequester across recompositions, so the LaunchedEffect below and the
    // modifier chain both use the same instance.
    val focusRequester = remember { FocusRequester() }
    val text = @Composable {
        // Strings.split yields two parts: string1 is shown as the heading in h5 style and string2
        // as the body, and both are forced non-null.
        val title = Strings.split(data.message)
        Column(Modifier.fillMaxWidth()) {
            Row {
                Text(title.string1!!, style = jewelTypography.h5)
            }
            Spacer(modifier = Modifier.height(1.unit))
            Row {
                Text(title.string2!!)
            }
        }
    }
    // When actionLabel is null, action stays null and Snackbar leaves out the action slot;
    // otherwise the button is drawn under SnackbarRippleTheme's ripple configuration.
    val action = data.actionLabel?.let { legacyActionLabel ->
        @Composable {
            CompositionLocalProvider(
                LocalRippleConfiguration provides SnackbarRippleTheme(),
            ) {
                DismissableSnackbarActionComposable(legacyActionLabel, data).Content()
            }
        }
    }
    // Keyed on Unit, this runs once on entering composition, after the modifier below has attached
    // focusRequester, so requestFocus targets this snackbar.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    Snackbar(
        modifier = modifier
            .padding(1.5.unit)
            .focusRequester(focusRequester)
            .focusTarget()
            // Enter performs the action and Escape dismisses, both on key release
            .onPreviewKeyEvent { keyEvent ->
                return@onPreviewKeyEvent when (keyEvent.key) {
                    Key.Enter -> {
                        if ((keyEvent.awtEventOrNull as java.awt.event.KeyEvent).id == java.awt.event.KeyEvent.KEY_RELEASED) {
                            data.performAction()
                        }
                        // Returning true on both press and release consumes the whole keystroke,
                        // so no other handler gets the press even though the action waits for the
                        // release.
                        true
                    }
                    Key.Escape -> {
                        if ((keyEvent.awtEventOrNull as java.awt.event.KeyEvent).id == java.awt.event.KeyEvent.KEY_RELEASED) {
                            data.dismiss()
                        }
                        // Escape is consumed in the same way, so the key press does not reach
                        // other key handlers before dismiss runs on release.
                        true
                    }
                    else -> false
                }
            },
        action = action,
        actionOnNewLine = true,
        backgroundColor = SNACKBAR_BACKGROUND.current(),
        contentColor = SNACKBAR_TEXT_COLOR.current(),
        content = text,
    )
}
