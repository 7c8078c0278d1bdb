/*
 * Renders a WhatsNew entry's HTML body, followed by a single start-aligned link row only when the
 * entry has a link.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.SimpleHtmlView
import com.jetbrains.toolbox.datamodel.WhatsNew
import jewel.unit

@Composable
fun WhatsNew(wn: WhatsNew) {
  // A null fullHtml becomes an empty string, so the HTML view is still composed.
  SimpleHtmlView(wn.fullHtml ?: "")

  wn.link?.let {
    Row(modifier = Modifier.padding(vertical = 1.unit), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
      Link(text = it.text, url = it.url)
    }
  }
}
