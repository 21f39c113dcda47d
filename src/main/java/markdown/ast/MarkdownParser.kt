/*
 * Builds AST nodes over the source text. createNode chooses a list, list-item or plain parent
 * class by composite type. splitLines breaks a text token that spans several lines into per-line
 * text leaves with an EOL leaf for each newline. Both methods check the cancellation token, so a
 * long build can be stopped through it.
 */
@file:OptIn(ExperimentalApi::class)

package markdown.ast

import org.intellij.markdown.ExperimentalApi
import org.intellij.markdown.parser.CancellationToken
import lists.ListItemNode
import lists.ListNode
import types.CompositeTypes
import types.NodeType
import types.TokenTypes

open class MarkdownParser(val text: CharSequence, private val cancellationToken: CancellationToken) {
  /**
   * With this constructor, cancellation is never requested.
   */
  constructor(text: CharSequence) : this(text, CancellationToken.NonCancellable)

  open fun createNode(type: NodeType, children: List<Node>): ParentNode {
    cancellationToken.checkCancelled()
    return when {
      type == CompositeTypes.UNORDERED_LIST || type == CompositeTypes.ORDERED_LIST -> ListNode(type, children)
      type == CompositeTypes.LIST_ITEM -> ListItemNode(children)
      else -> ParentNode(type, children)
    }
  }

  // Splits a line-spanning token into per-line leaves separated by EOL leaves.
  open fun splitLines(type: NodeType, from: Int, to: Int): List<Node> {
    if (type == TokenTypes.LINE_SPANNING_TEXT) {
      val result = ArrayList<Node>()
      var start: Int = from
      // Example: text "ab\n\ncd" over [0, 6) gives text (0,2), EOL (2,3), EOL (3,4), then the tail
      // text (4,6) added after the loop.
      while (start < to) {
        cancellationToken.checkCancelled()
        val eolIndex = indexOfChar(text, start, to, '\n')
        if (eolIndex == -1) {
          break
        } else {
          // Consecutive newlines give only an EOL leaf, with no empty text leaf.
          if (eolIndex > start) {
            result.add(LeafNode(TokenTypes.LINE_SPANNING_TEXT, start, eolIndex))
          }
          start = eolIndex + 1
          result.add(LeafNode(TokenTypes.EOL, eolIndex, start))
        }
      }
      // Adds the text after the last newline; nothing is added when the range ends with a newline
      // or is empty.
      if (to > start) {
        result.add(LeafNode(TokenTypes.LINE_SPANNING_TEXT, start, to))
      }
      return result
    } else {
      // Other token types are not split.
      return arrayOf(LeafNode(type, from, to)).toList()
    }
  }

  companion object {
    // Index of [char] within [start, end) of [s], or -1 if it does not occur there.
    private fun indexOfChar(s: CharSequence, start: Int, end: Int, char: Char): Int {
      var i: Int = start
      while (i < end) {
        if (s[i] == char) {
          return i
        }
        i += 1
      }
      return -1
    }
  }
}
