package markdown.ast

import types.NodeType

/**
 * Span runs from first child's start to last child's end; 0..0 with no children.
 */
open class ParentNode(type: NodeType, final override val children: List<Node>) : AbstractNode(type,
  children.firstOrNull()?.start ?: 0,
  children.lastOrNull()?.end ?: 0
) {
  init {
    // Attach this node as the parent of its children.
    children.forEach {
      if (it is AbstractNode) {
        it.parent = this
      }
    }
  }
}
