package compose.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.CoroutineScope

internal class InstallApplicationAction(
  private val applicationManager: ApplicationManager,
  private val applicationType: String,
  private val availableBuild: String
) : suspend (CoroutineScope) -> Unit {
  public override suspend operator fun invoke(scope: CoroutineScope) {
    this.applicationManager.installApplication(this.applicationType, this.availableBuild)
  }

  companion object {
    private fun decodeString(k: Int, chars: CharArray): String = buildString {
      chars.forEachIndexed { i, c -> append((c.code xor (k xor when (i % 7) { 0 -> 63; 1 -> 73; 2 -> 23; 3 -> 118; 4 -> 83; 5 -> 18; else -> 74 })).toChar()) }
    }

    private fun toXorChars(s: String): CharArray =
      s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 74).toChar() }

    private val stateErrorMessage = decodeString(77, toXorChars(""))
  }
}
