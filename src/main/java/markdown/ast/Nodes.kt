/*
 * Finds a child by its type, and gets a node's source text from its range.
 */
package markdown.ast

import types.NodeType

fun Node.findChildByType(type: NodeType) = children.firstOrNull { it.type == type }

fun Node.getText(allFileText: CharSequence) = allFileText.subSequence(start, end)
