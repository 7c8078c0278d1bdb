/*
 * Checks that accepting the agreement marks the privacy policy accepted and saves the statistics
 * choice the toggle set.
 */
package compose.views

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.demo.WindowFixture
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

class EndUserAgreementTest {
    @Test
    fun acceptStoresTheAgreementAndTheStatisticsChoice() = runBlocking {
        val f = WindowFixture(1)
        val allowed = mutableStateOf(f.settings.settings.statistics.enabled)
        StatsToggle(allowed)(true)
        StatsAcceptAction(f.navigator, f.window.jbPrivacyPolicy, f.settings, allowed)()
        // Saving happens asynchronously: polls every 50 ms, up to 100 times (about 5 s), until
        // statistics read as enabled.
        repeat(100) { if (!f.settings.settings.statistics.enabled) delay(50) }
        assertTrue(f.window.jbPrivacyPolicy.isAccepted())
        assertTrue(f.settings.settings.statistics.enabled)
    }
}
