package views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.jba

private lateinit var strings: Array<String>

@Composable
private fun AuthenticationWarning() {
    val accountManager = LocalAccountManager.current
    val jba = accountManager.jba
    val logIn = { GlobalScope.launch { logInWith(jba) } }
    var expandedState = remember { mutableStateOf(false) }
    Dropdown(
        items = listOf(
            DropdownItem("") {
                Column {
                    Text(strings[9])
                    Row(Modifier.padding(top = 0.5.unit), verticalAlignment = Alignment.CenterVertically) {
                        Text(strings[6])
                        Link(
                            strings[2],
                            onClick = {
                                onLinkClick(
                                    expandedState,
                                    logIn
                                )
                            },
                            underline = true
                        )
                        Text(strings[5])

                    }
                }
            }
        ),
        onItemClick = {
            expandedState.value = false
            logIn()
        }, expanded = expandedState
    ) {
    }
}
