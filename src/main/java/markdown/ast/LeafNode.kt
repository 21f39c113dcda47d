/*
 * Node with no children; every leaf shares one empty list.
 */
package markdown.ast

import types.NodeType

open class LeafNode(type: NodeType, start: Int, end: Int) : AbstractNode(type, start, end) {
  override val children: List<Node>
    get() = emptyChildren

  companion object {
    val emptyChildren = ArrayList<Node>(0)
  }
}
