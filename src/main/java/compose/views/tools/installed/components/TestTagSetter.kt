/*
 * A stateless semantics block that can be passed wherever a SemanticsPropertyReceiver lambda is
 * expected, assigning one fixed test tag.
 */
package compose.views.tools.installed.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object TestTagSetter : (SemanticsPropertyReceiver) -> Unit {
    private const val testTag = ""

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.testTag = testTag
    }
}
