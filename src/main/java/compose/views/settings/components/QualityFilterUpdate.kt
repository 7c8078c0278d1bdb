package compose.views.settings.components

import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.SelfSettings

/**
 * Applies the selected quality to the update filter.
 *
 * @param selectedQuality Quality to put into the update filter
 */
internal class QualityFilterUpdate(
    private val selectedQuality: ApplicationQuality,
) : (SelfSettings) -> Unit {
    /**
     * Updates the settings with the specified quality filter.
     *
     * @param settings Settings whose update filter is replaced
     */
    override operator fun invoke(settings: SelfSettings) {
        val activeUpdateFilter = settings.update.filter
        settings.update.filter = activeUpdateFilter.copy(quality = selectedQuality)
    }
}
