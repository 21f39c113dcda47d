/*
 * Checks how MarkdownParser builds nodes over its source text. createNode picks the list node
 * classes by type and links children to their parent, and splitLines cuts a text span at each
 * newline.
 */
package markdown.ast

import lists.ListItemNode
import lists.ListNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import types.CompositeTypes
import types.TokenTypes

class MarkdownParserTest {
    @Test
    fun buildsListAndListItemNodesAroundTheirChildren() {
        val parser = MarkdownParser("- a\n- b")
        val first = parser.createNode(CompositeTypes.LIST_ITEM, listOf(LeafNode(TokenTypes.LINE_SPANNING_TEXT, 2, 3)))
        val second = parser.createNode(CompositeTypes.LIST_ITEM, listOf(LeafNode(TokenTypes.LINE_SPANNING_TEXT, 6, 7)))
        val list = parser.createNode(CompositeTypes.ORDERED_LIST, listOf(first, second))

        assertTrue(first is ListItemNode && list is ListNode)
        assertEquals(CompositeTypes.ORDERED_LIST, list.type)
        assertSame(list, second.parent)
        // findChildByType returns the first child of that type, or null when no child has it.
        assertSame(first, list.findChildByType(CompositeTypes.LIST_ITEM))
        assertNull(list.findChildByType(TokenTypes.EOL))
        // The text runs from the first child's start to the last child's end: offsets 2 to 7 of
        // the source skip only the first list marker.
        assertEquals("a\n- b", list.getText(parser.text))
    }

    @Test
    fun splitsLineSpanningTextIntoLineAndEolLeaves() {
        val parser = MarkdownParser("ab\n\ncd")
        // Each newline becomes its own EOL leaf, so the blank line gives two in a row. The EOL
        // call below stays one leaf, because only LINE_SPANNING_TEXT is split.
        val leaves = parser.splitLines(TokenTypes.LINE_SPANNING_TEXT, 0, 6)
        assertEquals(
            listOf("LINE_SPANNING_TEXT 0-2", "EOL 2-3", "EOL 3-4", "LINE_SPANNING_TEXT 4-6"),
            leaves.map { "${it.type} ${it.start}-${it.end}" },
        )
        assertEquals(listOf("EOL 0-6"), parser.splitLines(TokenTypes.EOL, 0, 6).map { "${it.type} ${it.start}-${it.end}" })
    }
}
