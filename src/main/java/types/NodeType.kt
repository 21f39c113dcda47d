/*
 * A named node kind whose string form is just its name.
 */
package types

/**
 * The kind of a markdown node; kinds are compared by identity.
 */
open class NodeType(val name: String) {
  override fun toString(): String = name
}
