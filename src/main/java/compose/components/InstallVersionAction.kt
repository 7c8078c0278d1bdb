package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope

internal class InstallVersionAction(private val applicationManager: ApplicationManager, private val availableVersion: RemoteFeedItem) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    this.applicationManager.installApplication(this.availableVersion.applicationType, this.availableVersion.build)
  }

  companion object {
    private fun decodeString(k: Int, chars: CharArray): String = buildString {
      chars.forEachIndexed { i, c -> append((c.code xor (k xor when (i % 7) { 0 -> 14; 1 -> 78; 2 -> 40; 3 -> 109; 4 -> 120; 5 -> 113; else -> 71 })).toChar()) }
    }

    private fun toXorChars(s: String): CharArray =
      s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 71).toChar() }

    private val stateErrorMessage = decodeString(54, toXorChars(""))
  }
}
