/*
 * Holds the text sizes used to render markdown and supplies one fixed set of them.
 */
package textstyle

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Text sizes of rendered markdown: [textSize] for paragraphs and lists, [headingSizes] for heading
 * levels 1 to 6.
 */
data class RichTextDimens(
    val textSize: TextUnit,
    val headingSizes: List<TextUnit>,
)

/**
 * Heading sizes fall from 24sp at level 1 to 14sp, so levels 5 and 6 match body text.
 */
fun richTextDimens(): RichTextDimens = RichTextDimens(
    textSize = 14.sp,
    headingSizes = listOf(24.sp, 20.sp, 18.sp, 16.sp, 14.sp, 14.sp),
)
