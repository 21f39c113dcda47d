package lists

import markdown.ast.Node
import markdown.ast.ParentNode
import types.NodeType

/**
 * An ordered or unordered list; [type] tells which.
 */
class ListNode(type: NodeType, children: List<Node>) : ParentNode(type, children)
