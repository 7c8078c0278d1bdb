/*
 * Renders the Select dropdown and two danger Button variants in Compose UI tests, each inside a
 * CompositionLocalProvider that supplies a ToolsTestBed.RecordingWindow as LocalApplicationWindow.
 * One test changes the selected value from outside and checks that the shown label follows it. The
 * other reads each button's text layout through semantics and compares its colour with the theme's
 * error colour.
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.TextLayoutResult
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import components.ToolsTestBed
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class WidgetsTest {
    @Test
    fun selectFollowsTheValueItIsGiven() = runComposeUiTest {
        // Snapshot state, so assigning it below recomposes Select without calling setContent
        // again.
        var selected by mutableStateOf("a")
        setContent {
            CompositionLocalProvider(LocalApplicationWindow provides ToolsTestBed.RecordingWindow()) {
                Select(listOf(DropdownItem("First", "a"), DropdownItem("Second", "b")), selected, {})
            }
        }
        onNodeWithText("First").assertExists()
        selected = "b"
        onNodeWithText("Second").assertExists()
    }

    @Test
    fun dangerButtonsShowTheErrorColour() = runComposeUiTest {
        var error = Color.Unspecified
        setContent {
            CompositionLocalProvider(LocalApplicationWindow provides ToolsTestBed.RecordingWindow()) {
                // Read during composition, so it holds the theme's error colour before the loop
                // below compares against it.
                error = MaterialTheme.colors.error
                Button("Outlined", {}, danger = true)
                Button("Text", {}, text = true, danger = true)
            }
        }
        for (label in listOf("Outlined", "Text")) {
            val layouts = mutableListOf<TextLayoutResult>()
            // The GetTextLayoutResult action adds the node's current TextLayoutResult to the list
            // it is given, so layouts[0] is that label's layout.
            onNodeWithText(label).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            // The alpha is forced to 1, so a text colour drawn with reduced alpha still matches
            // the error colour's RGB.
            assertEquals(error, layouts[0].layoutInput.style.color.copy(alpha = 1f))
        }
    }
}
