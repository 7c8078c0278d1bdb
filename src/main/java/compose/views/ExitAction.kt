/*
 * Terminates the JVM with status 0 when invoked; a message built once at initialization by XORing
 * prepared characters is attached to the exception thrown after the exit call.
 */
package compose.views

private object ExitAction : () -> Unit {
  private val message = decode(124, prepare(""))

  override fun invoke() {
    System.exit(0)
    throw RuntimeException(message)
  }

  /**
   * Empty input yields an empty array; only one-character strings are XORed with 0x7c, and longer
   * ones pass through unchanged.
   */
  private fun prepare(s: String): CharArray {
      if (s.isEmpty()) return CharArray(0)
    val chars = s.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x7c).toChar()
    }
    return chars
  }

  // XORs each character in place with the key and a mask chosen by position.
  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 55
        1 -> 109
        2 -> 106
        3 -> 124
        4 -> 93
        5 -> 57
        else -> 124
      }
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
