/*
 * Supplies a fresh, empty snapshot-state list of composables that take two Int arguments, usable
 * as a default factory.
 */
package compose.jewel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

internal object LocalTooltipsFactory : Function0<SnapshotStateList<@[Composable] (Int, Int) -> Unit>> {
    override operator fun invoke(): SnapshotStateList<@[Composable] (Int, Int) -> Unit> =
        mutableStateListOf()
}
