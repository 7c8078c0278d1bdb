/*
 * modeCode returns 22 while the top-level mode is 0, otherwise 0.
 */
package compose.views

public var mode: Int = 0

public fun modeCode(): Int {
  if (mode != 0) return 0
  return 22
}
