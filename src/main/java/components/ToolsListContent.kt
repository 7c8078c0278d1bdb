package components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.jewel.shortcut
import compose.navigation.updateAll

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

private fun String.toXorChars(): CharArray =
  toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 29).toChar() }
private fun String.decryptString(key: Int) = toXorChars().decryptString(key)
private fun CharArray.decryptString(key: Int): String {
  for (i in indices) {
    val secret = key xor when (i % 7) {
      0 -> 124
      1 -> 30
      2 -> 9
      3 -> 11
      4 -> 23
      5 -> 84
      else -> 29
    }
    this[i] = (this[i].code xor secret).toChar()
  }
  return String(this).intern()
}

private val messages = arrayOf(
  ""
).map { it.decryptString(85) }

@Composable
fun ToolsListContent(
  filter: String,
  model: ModelJson,
  i18n: I18n,
  applicationManager: ApplicationManager,
  statisticsManager: StatisticsManager,
) {
  val isDefaultListVisible = filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }
  FadeInOut(isDefaultListVisible) {
    val updateAllApplications: () -> Unit = { GlobalScope.launch { applicationManager.updateAllInstalledApplications() } }
    val label = i18n.tr(messages[0])
    val style = MaterialTheme.typography.subtitle2
    val modifier = Modifier.shortcut(updateAll, label, updateAllApplications)
    LinkButton(
      label,
      {
        statisticsManager.trackUpdateAllClick()
        updateAllApplications()
      },
      modifier,
      style = style
    )
  }
}
