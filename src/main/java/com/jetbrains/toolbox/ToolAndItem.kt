package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/** A tool and the build of it whose licence agreement must be accepted before it installs. */
data class ToolAndItem(val tool: Tool, val item: RemoteFeedItem) {
    /**
     * The tool's feed entry with its display name; [item] is the specific build whose agreement
     * applies.
     */
    data class Tool(val feedItem: ApplicationManagerModelRemoteFeedItem, val name: String)
}
