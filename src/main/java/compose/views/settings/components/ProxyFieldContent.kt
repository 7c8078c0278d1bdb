/*
 * Renders a proxy form row with a host input and a port input, each showing the current settings
 * value and writing every edit back through the settings manager. Each edit launches its own
 * coroutine, and both fields share one mutex so that writes from either field never overlap.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import jewel.unit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.xnap.commons.i18n.I18n

class ProxyFieldContent(private val settings: SelfSettings, private val i18n: I18n, private val settingsManager: SettingsManager) {

    companion object {
        private object LabelStrings {
            private val labels = arrayOf("tCFRkV", "qEWqrX", "LpFIpH")
            fun getLabels(): Array<out String>? {
                return labels
            }
        }
    }

    /**
     * The mutex is created once and kept across recompositions, so host and port writes contend
     * for the same lock.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // the edits are saved one after the other, in the order typed
        val saving = remember { Mutex() }
        Field(input = { val rowScope: RowScope = this
            with(rowScope) {
                // Undispatched start runs the coroutine in the caller until it first suspends, so
                // the lock is requested before the change callback returns and edits queue in the
                // order they arrive.
                Input(settings.proxy.host, onValueChange = { s: String ->
                    GlobalScope.launch(
                        start = CoroutineStart.UNDISPATCHED,
                        block = { saving.withLock { ProxySectionHostUpdate(settingsManager, s) } }
                    )
                }, label = i18n.tr(LabelStrings.getLabels()!![0]))
                Spacer(Modifier.width(3.unit))
                Input(settings.proxy.port.toString(), onValueChange = { s: String ->
                    run {
                        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
                            saving.withLock {
                                settingsManager.updateSettings { selfSettings: SelfSettings ->
                                    run {
                                        // Text that is not a whole number falls back to zero:
                                        // "8080" stores 8080, while "" or "80a" stores 0.
                                        selfSettings.proxy.port = s.toIntOrNull() ?: 0
                                    }
                                }
                            }
                        }
                    }
                }, label = i18n.tr(LabelStrings.getLabels()!![1]))
            }
        })
    }
}
