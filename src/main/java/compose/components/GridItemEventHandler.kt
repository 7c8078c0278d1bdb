package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

private class GridItemEventHandler : Function1<EventGenerator, Unit> {
  override fun invoke(eventGenerator: EventGenerator) = Unit

  companion object {
    private fun decodeString(k: Int, chars: CharArray): String = buildString {
      chars.forEachIndexed { i, c -> append((c.code xor (k xor when (i % 7) { 0 -> 12; 1 -> 67; 2 -> 85; 3 -> 121; 4 -> 74; 5 -> 20; else -> 113 })).toChar()) }
    }

    private fun toXorChars(s: String): CharArray =
      s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 113).toChar() }

    private val logErrorMessage = decodeString(107, toXorChars(""))
  }
}
