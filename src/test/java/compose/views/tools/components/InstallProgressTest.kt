/*
 * Renders InstallProgress for a hand-built ActionProgress and checks that clicking its only
 * clickable node cancels that action.
 */
package compose.views.tools.components

import androidx.compose.ui.test.*
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.Subscription
import compose.views.tools.ToolScreenFixture
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class InstallProgressTest {
    /** The progress row of every tool screen cancels the running action. */
    @Test
    fun cancelRunningAction() = ToolScreenFixture().use { f ->
        val progress = object : ActionProgress {
            override val shortTaskName = "Alpha IDE 2024.1"
            override val isCancelable = true
            override var isCancelled = false
            // Held at 0.5; nothing in the test changes it.
            override val state = MutableStateFlow(0.5f)
            override fun type() = ActionProgress.ProgressType.VISIBLE
            // Only sets the flag. The test waits for it, because the click may reach cancel
            // through a coroutine.
            override suspend fun cancel() { isCancelled = true }
            // Returns a subscription whose dispose does nothing; the listener is never called.
            override fun onChanged(listener: suspend (Unit) -> Unit) = object : Subscription<Unit> { override fun dispose() {} }
        }
        runComposeUiTest {
            setContent { f.Provide { InstallProgress(progress) } }
            onNodeWithText("Alpha IDE 2024.1").assertExists()
            onNode(hasClickAction()).performClick()
            // waitForIdle lets the composition settle, then the fixture's waitFor polls until
            // cancel has run.
            waitForIdle()
            compose.views.tools.waitFor { progress.isCancelled }
        }
    }
}
