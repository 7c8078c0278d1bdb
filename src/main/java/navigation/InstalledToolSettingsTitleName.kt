package navigation

import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson

/**
 * Extracts name for [navigation.Screen.InstalledToolSettings] component
 * */
internal class InstalledToolSettingsTitleName(
    private val modelState: State<ModelJson>,
    private val settings: Screen.InstalledToolSettings
) : () -> String {
    override fun invoke(): String {
        val entry = modelState.value.local.first { local ->
            local.feedItem.applicationType == settings.idAndChannel.applicationId &&
                local.channelId == settings.idAndChannel.channelId
        }
        // Prefer the user's custom name, fall back to the feed's name and version
        val customName = entry.settings?.customName
        return if (customName.isNullOrEmpty()) entry.feedItem.nameAndVersion else customName
    }
}
