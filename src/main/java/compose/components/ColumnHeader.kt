/*
 * Draws a column header row with a fixed-width leading slot that holds an animated expand/collapse
 * arrow only when the header is clickable, a title that fills the remaining width, and optional
 * trailing content that fades in when supplied. The String overload wraps the title in a Text and
 * delegates to the slot-based overload. The arrow's rotation follows the expanded flag through a
 * remembered Animatable. A private routine builds a string table by reading length-prefixed chunks
 * and XOR-transforming each chunk.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle

import compose.components.decorations.FadeInOut
import compose.jewel.Cursor
import compose.jewel.cursor

import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.expand

import unnamed.APP_HORIZONTAL_PADDING

/**
 * Convenience overload that passes every setting through unchanged and renders the title as plain
 * Text.
 */
@Composable
fun ColumnHeader(
    title: String,
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: @Composable() (() -> Unit)? = null,
) = ColumnHeader(
    modifier = modifier,
    titleStyle = titleStyle,
    clickable = clickable,
    expanded = expanded,
    paddingValues = paddingValues,
    onClick = onClick,
    customContent = customContent,
) {
    Text(text = title, style = titleStyle)
}

@Composable
fun ColumnHeader(
    modifier: Modifier = Modifier,
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: @Composable() (() -> Unit)? = null,
    titleContent: @Composable () -> Unit,
) {
    // Clickable is applied before padding, so the padded area is also part of the click target;
    // the hand cursor and the click both stay off unless clickable is true.
    Row(
        modifier = modifier
            .clickable(enabled = clickable, role = Role.Button, onClick = onClick)
            .padding(paddingValues)
            .cursor(Cursor.Hand, clickable),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot keeps its width even when empty, so clickable and non-clickable headers
        // start their titles at the same x offset.
        Row(
            modifier = Modifier.width(APP_HORIZONTAL_PADDING),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            if (clickable) {
                ExpandCollapseIcon(expanded)
            }
        }

        // Weight 1f takes all width left over, which pushes any custom content to the trailing
        // edge.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Title composables that set no style of their own inherit titleStyle through
            // LocalTextStyle.
            CompositionLocalProvider(
                LocalTextStyle provides titleStyle,
            ) {
                titleContent()
            }
        }

        // Visibility depends only on whether customContent is null, so passing null fades the
        // trailing slot out.
        FadeInOut(
            visible = customContent != null,
        ) {
            Row(
                modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                customContent?.invoke()
            }
        }
    }
}

@Composable
private fun ExpandCollapseIcon(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = if (expanded) strings[9] else strings[5],
) {
    // The Animatable is created once, with the angle matching the first expanded value; later
    // changes are driven by the effect below.
    val angle = remember { Animatable(if (expanded) 90f else 0f) }
    // Keyed on expanded, so every toggle starts a new animation toward 90 degrees (expanded) or 0
    // degrees (collapsed).
    LaunchedEffect(expanded) {
        angle.animateTo(if (expanded) 90f else 0f)
    }
    Icon(
        imageVector = Icon.expand,
        contentDescription = contentDescription,
        modifier = modifier
            .rotate(angle.value)
            .size(1.5.unit),
    )
}

private val strings: Array<String> = Array(15) { "" }

// The table is stored in two encoded parts; each entry is prefixed by its length,
// except the first entry of each part whose length is fixed.
@Suppress("UNCHECKED_CAST")
private fun decodeStringTable(): Array<String> {
    val table = arrayOfNulls<String>(15)
    var index = 0
    var data = ""
    var length = data.length
    var chunk = 12
    // Pos starts at -1 so the pre-increment lands on index 0 for the first fixed-length chunk of
    // 12.
    var pos = -1
    var key = 71
    var secondPart = false
    while (true) {
        pos++
        table[index++] = decodeChars(key, unmaskChars(data.substring(pos, pos + chunk)))
        // After a chunk is read, pos points at the length character of the next entry; on the next
        // pass the pre-increment skips it. Example: read [0,12), the char at 12 gives length n,
        // then read [13,13+n).
        pos += chunk
        if (pos < length) {
            chunk = data[pos].code
            continue
        }
        // After the second part's entries are read, the loop ends; before that, it switches to the
        // second part with chunk 33 and key 14.
        if (secondPart) break
        data = ""
        length = data.length
        chunk = 33
        pos = -1
        key = 14
        secondPart = true
    }
    return table as Array<String>
}

private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a single-character chunk has its first char XORed with 0x42; longer chunks pass through
    // unchanged.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x42).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every 7 positions. Example: index 8 gives 8 % 7 = 1, so mask 109; with
        // key 71 the char is XORed with 71 xor 109 = 42.
        val mask = when (index % 7) {
            0 -> 23
            1 -> 109
            2 -> 119
            3 -> 19
            4 -> 6
            5 -> 54
            else -> 66
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
