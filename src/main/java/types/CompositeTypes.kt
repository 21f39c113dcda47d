/*
 * Shared single NodeType instances for list and list-item nodes.
 */
package types

object CompositeTypes {
  val UNORDERED_LIST = NodeType("UNORDERED_LIST")
  val ORDERED_LIST = NodeType("ORDERED_LIST")
  val LIST_ITEM = NodeType("LIST_ITEM")
}
