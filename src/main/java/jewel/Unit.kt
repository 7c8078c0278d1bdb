/*
 * One unit is 8 dp for Int and Double: 2.unit is 16 dp and 0.25.unit is 2 dp.
 */
package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

val Int.unit: Dp get() = (this * 8).dp

val Double.unit: Dp get() = (this * 8).dp
