/*
 * Shared single NodeType instances for the LINE_SPANNING_TEXT and EOL tokens.
 */
package types

object TokenTypes {
  val LINE_SPANNING_TEXT = NodeType("LINE_SPANNING_TEXT")
  val EOL = NodeType("EOL")
}
