package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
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

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Field(input = { val rowScope: RowScope = this
            with(rowScope) {
                Input(settings.proxy.host, onValueChange = { s: String ->
                    GlobalScope.launch(
                        block = { ProxySectionHostUpdate(settingsManager, s) }
                    )
                }, label = i18n.tr(LabelStrings.getLabels()!![0]))
                Spacer(Modifier.width(3.unit))
                Input(settings.proxy.port.toString(), onValueChange = { s: String ->
                    run {
                        GlobalScope.launch {
                            settingsManager.updateSettings { selfSettings: SelfSettings ->
                                run {
                                    selfSettings.proxy.port = s.toIntOrNull() ?: 0
                                }
                            }
                        }
                    }
                }, label = i18n.tr(LabelStrings.getLabels()!![1]))
            }
        })
    }
}
