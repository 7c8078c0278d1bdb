/*
 * Sets the internal graphics API on the settings object it is applied to, using the API passed at
 * construction.
 */
package compose.views.settings.components

internal class GraphicsApiSelector(private val selectedApi: com.jetbrains.toolbox.datamodel.GraphicsApi) :
    (com.jetbrains.toolbox.datamodel.SelfSettings) -> Unit {

    override fun invoke(settings: com.jetbrains.toolbox.datamodel.SelfSettings) {
        settings.internal.graphicsApi = selectedApi
    }
}
