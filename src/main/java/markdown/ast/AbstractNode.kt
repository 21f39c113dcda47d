/*
 * Node with a fixed type and range; a ParentNode sets parent when adopting it.
 */
package markdown.ast

import types.NodeType

abstract class AbstractNode(override val type: NodeType, override val start: Int, override val end: Int) : Node {
  final override var parent: Node? = null
}
