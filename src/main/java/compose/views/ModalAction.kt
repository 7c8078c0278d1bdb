/*
 * Composable for a full-screen busy view: a progress indicator above a message label, centered
 * inside the default content paddings.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import components.layout.DefaultViewContentPaddings

import jewel.Label
import jewel.ProgressIndicator
import jewel.unit

@Composable
fun ModalAction(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DefaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ProgressIndicator()
        Label(message)
    }
}
