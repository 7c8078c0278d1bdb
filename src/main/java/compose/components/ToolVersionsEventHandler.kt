package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

internal class ToolVersionsEventHandler : Function2<RemoteFeedItem, EventGenerator, Unit> {
  override fun invoke(remoteFeedItem: RemoteFeedItem, eventGenerator: EventGenerator) = Unit

  companion object {

    private val parameterNames: Array<String?> = Array(2) { "" }
  }
}
