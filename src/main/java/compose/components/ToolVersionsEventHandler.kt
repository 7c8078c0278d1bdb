/*
 * Pairs a handler that ignores its feed item and event generator with a companion that decodes two
 * parameter names from length-prefixed, XOR-encoded chunks.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal class ToolVersionsEventHandler : Function2<RemoteFeedItem, EventGenerator, Unit> {
  override fun invoke(remoteFeedItem: RemoteFeedItem, eventGenerator: EventGenerator) = Unit

  companion object {
    private fun decodeString(k: Int, chars: CharArray): String = buildString {
      // Each char is XORed with k combined with a value that repeats every seven positions.
      chars.forEachIndexed { i, c -> append((c.code xor (k xor when (i % 7) { 0 -> 39; 1 -> 97; 2 -> 69; 3 -> 69; 4 -> 116; 5 -> 95; else -> 29 })).toChar()) }
    }

    private fun toXorChars(s: String): CharArray =
      s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 29).toChar() }

    // The first chunk is 9 chars long; each following chunk is preceded by a char holding its length.
    private val parameterNames: Array<String?> = run {
      val encoded = ""
      val names = arrayOfNulls<String>(2)
      var count = 0
      var length = 9
      var start = -1
      // Empty input yields two empty names without parsing.
      if (encoded.isEmpty()) return@run Array(2) { "" }
      while (true) {
        // Starting at -1 puts the first chunk at index 0. Later passes step past the length char:
        // a length at index 9 means the next chunk starts at 10.
        start++
        names[count++] = decodeString(101, toXorChars(encoded.substring(start, start + length)))
        start += length
        if (start >= encoded.length) break
        length = encoded[start].code
      }
      names
    }
  }
}
