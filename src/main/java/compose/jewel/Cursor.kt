/*
 * Maps each supported pointer cursor to its AWT cursor type constant.
 */
package compose.jewel

enum class Cursor(val type: Int) {
    Hand(java.awt.Cursor.HAND_CURSOR),
    Text(java.awt.Cursor.TEXT_CURSOR),
}
