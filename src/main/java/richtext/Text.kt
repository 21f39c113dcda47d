/*
 * Turns markdown into a single styled AnnotatedString for a Material Text. The IntelliJ markdown
 * parser builds a CommonMark tree, and MarkdownRenderer walks it once. blocks handles headings,
 * paragraphs and lists; listItem handles an item's paragraphs and nested lists; inline handles
 * emphasis, links and code within them. All output goes through text, which records the last
 * character written, so that separators and spaces are added only where something comes before
 * them.
 */
package richtext

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.flavours.commonmark.CommonMarkFlavourDescriptor
import org.intellij.markdown.parser.MarkdownParser
import textstyle.RichTextDimens
import androidx.compose.material3.Text as MaterialText

/**
 * Markdown shown as styled text: headings, paragraphs, bullet and numbered lists, bold and italic.
 * Other blocks (quotes, code) show their text as written.
 */
@Composable
fun Text(
    text: String,
    dimens: RichTextDimens,
    modifier: Modifier = Modifier,
) {
    // Parsing reruns only when the text or the dimens change, not on every recomposition.
    val styled = remember(text, dimens) { markdownToAnnotatedString(text, dimens) }
    MaterialText(
        text = styled,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = dimens.textSize,
    )
}

fun markdownToAnnotatedString(markdown: String, dimens: RichTextDimens): AnnotatedString {
    // Node offsets point into markdown, so the same string goes to the renderer for reading node
    // text.
    val root = MarkdownParser(CommonMarkFlavourDescriptor()).buildMarkdownTreeFromString(markdown)
    return MarkdownRenderer(markdown, dimens).apply { blocks(root.children, depth = 0) }.builder.toAnnotatedString()
}

/**
 * ATX headings (one to six #) map to levels 1 to 6, and setext underlines map to 1 and 2. Level n
 * selects headingSizes[n - 1], so headingSizes needs at least six entries.
 */
private val headingLevels = mapOf(
    MarkdownElementTypes.ATX_1 to 1, MarkdownElementTypes.ATX_2 to 2, MarkdownElementTypes.ATX_3 to 3,
    MarkdownElementTypes.ATX_4 to 4, MarkdownElementTypes.ATX_5 to 5, MarkdownElementTypes.ATX_6 to 6,
    MarkdownElementTypes.SETEXT_1 to 1, MarkdownElementTypes.SETEXT_2 to 2,
)

private class MarkdownRenderer(private val source: String, private val dimens: RichTextDimens) {
    val builder = AnnotatedString.Builder()
    // Null until the first character is written. startBlock relies on that to add no separator
    // before the first block, and inline relies on it to avoid doubled spaces.
    private var lastChar: Char? = null

    /** Blocks are parted by a blank line, list items by a line break. */
    fun blocks(nodes: List<ASTNode>, depth: Int) {
        for (child in nodes) {
            val level = headingLevels[child.type]
            when {
                level != null -> {
                    startBlock("\n\n")
                    // The content token leaves out the # marks or the underline; if neither token
                    // is found, the whole heading node is rendered.
                    val content = child.findChildOfType(MarkdownTokenTypes.ATX_CONTENT)
                        ?: child.findChildOfType(MarkdownTokenTypes.SETEXT_CONTENT) ?: child
                    builder.withStyle(SpanStyle(fontSize = dimens.headingSizes[level - 1], fontWeight = FontWeight.Bold)) {
                        inline(content.children.trimSpaces())
                    }
                }
                child.type == MarkdownElementTypes.PARAGRAPH -> {
                    startBlock("\n\n")
                    inline(child.children.trimSpaces())
                }
                // A top-level list's first item is set off by a blank line, like a block; later
                // items, and every item of a nested list, start on a new line. For example, each
                // item of a depth-1 list inside an item is preceded by a single \n.
                child.type == MarkdownElementTypes.UNORDERED_LIST || child.type == MarkdownElementTypes.ORDERED_LIST ->
                    child.children.filter { it.type == MarkdownElementTypes.LIST_ITEM }.forEachIndexed { index, item ->
                        startBlock(if (depth == 0 && index == 0) "\n\n" else "\n")
                        val number = item.findChildOfType(MarkdownTokenTypes.LIST_NUMBER)
                        // The marker is indented four spaces per depth level. Ordered items keep
                        // their own number text, such as "2."; unordered items get a bullet. A
                        // bullet at depth 2 writes eight spaces, then "•", then a space.
                        text("    ".repeat(depth) + (number?.getTextInNode(source)?.trim() ?: "•") + " ")
                        listItem(item, depth)
                    }
                // Whitespace between blocks is dropped, because startBlock supplies the
                // separators.
                child.type == MarkdownTokenTypes.EOL || child.type == MarkdownTokenTypes.WHITE_SPACE -> Unit
                else -> {
                    startBlock("\n\n")
                    // Other blocks, such as code and quotes, are written as their trimmed source
                    // text, with their markdown marks included.
                    text(child.getTextInNode(source).trim().toString())
                }
            }
        }
    }

    /** The item's first paragraph follows its marker; further paragraphs and nested lists go below. */
    private fun listItem(item: ASTNode, depth: Int) {
        // Tracks whether a paragraph has been written yet, so that only the first one shares the
        // marker's line.
        var first = true
        for (child in item.children) {
            when (child.type) {
                MarkdownElementTypes.PARAGRAPH -> {
                    // Later paragraphs start on a new line indented one step deeper than the
                    // marker. At depth 0, a second paragraph starts with \n followed by four
                    // spaces.
                    if (!first) startBlock("\n" + "    ".repeat(depth + 1))
                    inline(child.children.trimSpaces())
                    first = false
                }
                // A nested list goes through blocks at depth + 1. Other children, such as the
                // marker token, are skipped here because blocks has already written the marker.
                MarkdownElementTypes.UNORDERED_LIST, MarkdownElementTypes.ORDERED_LIST ->
                    blocks(listOf(child), depth + 1)
            }
        }
    }

    private fun inline(nodes: List<ASTNode>) {
        for (node in nodes) {
            when (node.type) {
                // The first and last children of EMPH are its single delimiter tokens and are
                // dropped, so only the content is styled. STRONG drops two tokens from each end
                // for its doubled delimiters.
                MarkdownElementTypes.EMPH -> builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    inline(node.children.drop(1).dropLast(1))
                }
                MarkdownElementTypes.STRONG -> builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    inline(node.children.drop(2).dropLast(2))
                }
                // Links show only their text. The brackets of LINK_TEXT are dropped and the
                // destination is never written; without a LINK_TEXT, the children are rendered as
                // they are.
                MarkdownElementTypes.INLINE_LINK, MarkdownElementTypes.FULL_REFERENCE_LINK, MarkdownElementTypes.SHORT_REFERENCE_LINK ->
                    inline(node.findChildOfType(MarkdownElementTypes.LINK_TEXT)?.children?.drop(1)?.dropLast(1) ?: node.children)
                // The delimiters at both ends (backticks or angle brackets) are dropped, and the
                // rest is written as unstyled text.
                MarkdownElementTypes.CODE_SPAN, MarkdownElementTypes.AUTOLINK ->
                    text(node.children.drop(1).dropLast(1).joinToString("") { it.getTextInNode(source) })
                // A line end or spaces inside a paragraph collapse into one space, which is
                // skipped when a space was just written.
                MarkdownTokenTypes.EOL, MarkdownTokenTypes.WHITE_SPACE -> if (lastChar != ' ') text(" ")
                MarkdownTokenTypes.HARD_LINE_BREAK -> text("\n")
                else -> if (node.children.isEmpty()) text(node.getTextInNode(source).toString()) else inline(node.children)
            }
        }
    }

    private fun startBlock(separator: String) {
        // No separator is written before the first output, so the string never starts with blank
        // lines.
        if (lastChar != null) text(separator)
    }

    private fun text(value: String) {
        // Returns early on empty input, because last() throws on an empty string and lastChar must
        // reflect real output.
        if (value.isEmpty()) return
        builder.append(value)
        lastChar = value.last()
    }
}

/**
 * Drops whitespace and line-end tokens from both ends, so paragraphs and headings begin and end on
 * text.
 */
private fun List<ASTNode>.trimSpaces(): List<ASTNode> {
    val blank = { node: ASTNode -> node.type == MarkdownTokenTypes.WHITE_SPACE || node.type == MarkdownTokenTypes.EOL }
    return dropWhile(blank).dropLastWhile(blank)
}
