/*
 * Pairs a mutable list of jsoup nodes with a flag marking them as block-level or not.
 */
package compose.jewel

import org.jsoup.nodes.Node

class NodeGroup(val isBlock: Boolean, val nodes: MutableList<Node>)
