package jewel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import java.util.NoSuchElementException
import jewel.icons.Icon
import jewel.icons.icon.expand

@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onSelectedChange: (T) -> Unit,
    modifier: Modifier = Modifier
) {
    val state = remember { mutableStateOf(findItem(items, selectedValue)) }
    Dropdown(
        items = items,
        onItemClick = { selection ->
            state.value = findItem(items, selection)
            onSelectedChange(selection)
        },
        modifier = modifier,
        anchorIndication = ripple(bounded = true),
        anchor = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                state.value.content(this)
                androidx.compose.material.Icon(
                    Icon.expand,
                    contentDescription = contentStrings[4],
                    modifier = Modifier
                        .padding(start = 0.5.unit)
                        .rotate(90f)
                        .size(1.5.unit),
                )
            }
        },
    )
}

private val strings: Array<String> = Array(5) { "" }

private val contentStrings: Array<String> = Array(6) { "" }

private fun <T> findItem(items: List<DropdownItem<T>>, selectedValue: T): DropdownItem<T> {
    items.forEach { item ->
        if (item.value == selectedValue) {
            return item
        }
    }
    throw NoSuchElementException(strings[2])
}
