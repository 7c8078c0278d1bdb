/*
 * Renders a clickable anchor that toggles a popup menu of items, with a string table built when
 * the file class loads supplying the anchor's test tag. Dropdown shares one interaction source
 * between the hover indication and the click handler, and keeps the open or closed state in
 * expandedState. The anchor click flips that state, while both dismissal and item selection set it
 * to false before calling onClose. Items are drawn in list order, and the shared delimiter
 * instance becomes a divider. The DropdownItem helper at the end wraps plain text as item content.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.hoverIndication
import compose.components.decorations.hoverable
import compose.jewel.Cursor
import compose.jewel.cursor

// String table, decoded from the packed literals when the file class loads.
private val strings: Array<String> = decodeStrings()

/**
 * Fills an 18-slot array by walking data as length-prefixed chunks. The starting chunk length is
 * given by chunk, and after each chunk the next character's code gives the following chunk's
 * length. When a segment is used up, the loop switches once to a second segment with a new
 * starting length and key, then stops after that segment ends.
 */
private fun decodeStrings(): Array<String> {
    val result = Array<String?>(18) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunk = '@'.code
    var index = -1
    var key = 33
    var lastPart = false
    while (data.isNotEmpty()) {
        index++
        result[count++] = decode(key, prepareChars(data.substring(index, index + chunk)))
        index += chunk
        // An index still inside data means another length prefix follows; otherwise this segment
        // is finished.
        if (index < length) {
            chunk = data[index].code
            continue
        }
        if (lastPart) {
            break
        }
        data = ""
        length = data.length
        chunk = '!'.code
        index = -1
        key = 104
        lastPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * Copies the chunk into a mutable array. Only a one-character chunk gets its character XORed with
 * 0x70 before the main decode.
 */
private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x70).toChar()
    }
    return chars
}

/**
 * XORs each character with the key combined with a mask chosen by position modulo 7, so positions
 * 0 and 7 share mask 54. The result is interned so that equal strings share one instance.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 54
            1 -> 47
            2 -> 97
            3 -> 94
            4 -> 105
            5 -> 102
            else -> 112
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
public fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClick: (T) -> Unit,
    onClose: () -> Unit = { },
    onOpen: () -> Unit = { },
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorIndication: Indication? = ripple(bounded = false),
    hoverIndication: Boolean = true,
    anchor: @Composable () -> Unit,
) {
    // One source feeds both the hover indication and the click handling, so hover and press states
    // come from the same interactions.
    val source = remember { MutableInteractionSource() }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val defaultModifier = if (hoverIndication) Modifier.hoverIndication(source, enabled) else Modifier
        // Clicking flips expandedState and then reports the new state: a closed menu that opens
        // calls onOpen, and an open one that closes calls onClose.
        val anchorModifier = defaultModifier.clickable(
            interactionSource = source,
            indication = anchorIndication,
            enabled = enabled,
            role = Role.Button,
            onClick = {
                expandedState.value = !expandedState.value

                if (expandedState.value) {
                    onOpen()
                } else {
                    onClose()
                }
            }
        ).cursor(Cursor.Hand, enabled).testTag(strings[15])

        // A disabled anchor has its content drawn at the disabled alpha through LocalContentAlpha,
        // while enabled also turns off its click handling and hand cursor.
        Row(
            modifier = anchorModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            content = {
                CompositionLocalProvider(
                    LocalContentAlpha provides if (enabled) ContentAlpha.high else ContentAlpha.disabled,
                    content = anchor
                )
            }
        )

        // Dismissing the menu closes it and calls onClose, but never onItemClick.
        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = {
                expandedState.value = false
                onClose()
            },
            offset = DpOffset(0.dp, 1.unit)
        ) {
            items.map {
                // Identity comparison: only the shared delimiter instance becomes a divider, and
                // an item built separately with equal fields renders as a normal row.
                if (it === DropdownItem.delimiter) {
                    TabRowDefaults.Divider(
                        modifier = Modifier.padding(vertical = 1.unit)
                    )
                } else {
                    val itemDefaultModifier = Modifier.hoverable(enabled = it.enabled).cursor(Cursor.Hand, it.enabled)
                    // Selection closes the menu and calls onClose before onItemClick, so the
                    // handler runs with the menu already marked closed. Disabled items ignore
                    // clicks and show no hand cursor.
                    val itemModifier = itemDefaultModifier.clickable(enabled = it.enabled, onClick = {
                        expandedState.value = false
                        onClose()
                        onItemClick(it.value)
                    })
                        .fillMaxWidth()
                        .sizeIn(
                            minWidth = 160.dp,
                            minHeight = 4.unit,
                            maxWidth = 280.dp
                        )
                        .padding(PaddingValues(horizontal = 2.unit, vertical = 1.unit))

                    // Each row fills the menu width, kept between 160 dp and 280 dp. Per-item
                    // alpha dims disabled entries, and body1 is the default text style for the
                    // item's content.
                    Row(
                        modifier = itemModifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            CompositionLocalProvider(
                                LocalContentAlpha provides if (it.enabled) ContentAlpha.high else ContentAlpha.disabled,
                                LocalTextStyle provides MaterialTheme.typography.body1,
                                content = { it.content(this) }
                            )
                        }
                    )
                }
            }
        }
    }
}

/**
 * Convenience builder whose content is a single Text of the given string; value is what
 * onItemClick receives when this item is chosen.
 */
public fun <T> DropdownItem(text: String, value: T, enabled: Boolean = true): DropdownItem<T> = DropdownItem(value, enabled) { Text(text) }
