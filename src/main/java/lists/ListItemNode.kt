/*
 * Defines the tree node for a single list item, typed LIST_ITEM.
 */
package lists

import markdown.ast.Node
import markdown.ast.ParentNode
import types.CompositeTypes

class ListItemNode(children: List<Node>) : ParentNode(CompositeTypes.LIST_ITEM, children)
