package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.jewel.Cursor
import compose.jewel.cursor
import compose.jewel.tooltip
import compose.navigation.Hotkey
import compose.navigation.search
import java.awt.event.KeyEvent
import jewel.Icon
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.clear
import jewel.icons.icon.search
import navigation.LocalNavigator
import unnamed.DisposableShortcutSubscription

@Composable
private fun SearchInput(
    value: TextFieldValue,
    placeholder: String,
    onValueChange: (TextFieldValue) -> Unit
) {
    val i18n = LocalI18n.current
    val focusManager = LocalFocusManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val currentValue by rememberUpdatedState(value)
    val searchInitiated = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    var isFocused by remember { mutableStateOf(false) }
    val blur = {
        if (!focusManager.moveFocus(FocusDirection.Previous)) {
            focusManager.moveFocus(FocusDirection.Out)
        }
    }
    val selectValue = remember(onValueChange, currentValue) {
        {
            onValueChange(
                currentValue.copy(
                    selection = TextRange(0, currentValue.text.length)
                )
            )
        }
    }
    DisposableShortcutSubscription(
        Unit
    ) {
        addShortcut(search) {
            statisticsManager.event(
                if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                EventAction.Search + EventGenerator.Keyboard
            )
            focusRequester.requestFocus()
            selectValue()
        }
    }
    val window = LocalApplicationWindow.current
    DisposableEffect(
        Unit
    ) {
        // Typed characters reaching the window move the focus into the search field
        window.defaultKeyAction[KeyEventType.Unknown] = { event: androidx.compose.ui.input.key.KeyEvent ->
            val keyChar = event.nativeKeyEvent.keyChar
            if (!isFocused && !keyChar.isISOControl()) {
                focusRequester.requestFocus()
                onValueChange(TextFieldValue(keyChar.toString(), TextRange(1)))
                true
            } else {
                false
            }
        }
        onDispose {
            window.defaultKeyAction.remove(KeyEventType.Unknown)
        }
    }
    val colors = TextFieldDefaults.textFieldColors()
    val textColor = colors.textColor(true)
    val placeholderColor = colors.placeholderColor(true)
    val indicatorColor = Color(0xFFBDC1C4)
    val textStyle = MaterialTheme.typography.body2
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .width(128.dp)
            .drawBehind(
                remember<DrawScope.() -> Unit>(
                    indicatorColor
                ) {
                    {
                        // underline drawn below the field
                        val strokeWidth = 1.dp.toPx()
                        val y = size.height + strokeWidth * 3
                        drawLine(indicatorColor, Offset(0.0f, y), Offset(size.width, y), strokeWidth)
                    }
                }
            )
    ) {
        Spacer(Modifier.width(0.25.unit))
        Icon(Icon.search, strings[32], 1.5.unit, tint = indicatorColor)
        Spacer(Modifier.width(0.5.unit))
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.weight(1f)
        ) {
            BasicTextField(
                value,
                { text: TextFieldValue ->
                    if (value.text.isEmpty()) {
                        if (text.text.isNotEmpty() && !searchInitiated.value) {
                            statisticsManager.event(
                                if (navigator.mainPageTab == Tab.Tools) Counters.UI.Tools else Counters.UI.Projects,
                                EventAction.Search + EventGenerator.Keyboard
                            )
                            searchInitiated.value = true
                        }
                    }
                    if (value != text) {
                        onValueChange(text)
                    }
                },
                Modifier
                    .cursor(Cursor.Text)
                    .onFocusChanged(
                        remember<(FocusState) -> Unit>(
                            isFocused
                        ) {
                            {
                                isFocused = it.isFocused
                            }
                        }
                    )
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onPreviewKeyEvent(
                        remember<(androidx.compose.ui.input.key.KeyEvent) -> Boolean>(
                            blur,
                            onValueChange
                        ) {
                            {
                                if (it.key == Key.Escape) {
                                    if (it.nativeKeyEvent.id == KeyEvent.KEY_PRESSED) {
                                        blur()
                                        onValueChange(
                                            TextFieldValue("")
                                        )
                                    }
                                    true
                                } else {
                                    false
                                }
                            }
                        }
                    ),
                textStyle = textStyle.copy(
                    color = textColor.value
                ),
                singleLine = true,
                cursorBrush = SolidColor(textColor.value),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty()) {
                        Text(
                            placeholder,
                            color = placeholderColor.value,
                            style = textStyle
                        )
                    }
                    innerTextField()
                }
            )
        }
        Spacer(Modifier.width(0.5.unit))
        Box(
            Modifier.size(2.unit),
            Alignment.Center
        ) {
            FadeInOut(
                value.text.isNotEmpty()
            ) {
                IconButton(
                    Icon.clear,
                    1.5.unit,
                    2.unit,
                    strings[58],
                    remember(
                        onValueChange
                    ) {
                        {
                            onValueChange(TextFieldValue(""))
                        }
                    },
                    Modifier.tooltip {
                        Text(i18n.tr("Clear"))
                    },
                    color = indicatorColor
                )
            }
        }
    }
}

@Composable
fun RowScope.MenuItemWithHotkey(
    text: String,
    hotkey: Hotkey
) {
    Text(
        text,
        Modifier.alignByBaseline().weight(1f)
    )
    Spacer(Modifier.width(2.unit))
    SecondaryText(
        hotkey.toString(),
        Modifier.alignByBaseline()
    )
}
