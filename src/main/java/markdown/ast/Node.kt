/*
 * Declares the read-only shape that every markdown tree node exposes: its type, its text span, its
 * parent and its children.
 */
package markdown.ast

import types.NodeType

/**
 * A node of the markdown tree; [start] and [end] are offsets into the whole text.
 */
interface Node {
  val type: NodeType
  val start: Int
  val end: Int
  val parent: Node?
  val children: List<Node>
}
