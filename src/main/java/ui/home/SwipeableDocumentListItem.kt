package ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.document.dto.ObvaLix
import proposaic.composeapp.generated.resources.Res
import app.resources.documentTypeIcon
import org.jetbrains.compose.resources.painterResource
import ui.common.views.ArchiveActionButton
import ui.common.views.DeleteActionButton
import ui.common.views.UnarchiveActionButton
import kotlin.math.roundToInt

@Composable
fun SwipeableDocumentListItem(
    obvaLix: ObvaLix,
    isOpen: Boolean,
    onOpenChange: (Boolean) -> Unit,
    onClick: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit
) {
    val subtitle = obvaLix.lastModifiedAt.formatDate()
    // True only while a drag is in progress. Once released, whether the row stays open comes from
    // isOpen instead.
    var isDragging by remember { mutableStateOf(false) }
    // Fraction of the row width the actions panel takes. For example, a 1000 px row gives
    // maxLeftOffsetPx = -310.
    val defaultMax = 0.31f

    // Never positive. There is no lower bound, so the row can be dragged past maxLeftOffsetPx,
    // which is how the open threshold is reached.
    var dragOffset by remember { mutableStateOf(0f) }

    // width of the content box, used to compute the max left offset
    var contentSize by remember { mutableStateOf(0) }

    // maximum left offset (pixels). Negative because dragging to the left (to reveal right-side actions) yields negative dragOffset.
    val maxLeftOffsetPx = -contentSize * defaultMax

    // animate the displayed offset when not actively dragging
    val displayOffset by animateFloatAsState(
        targetValue = when {
            // While dragging, the target follows the finger.
            isDragging -> dragOffset
            // After release, the parent's isOpen (fed by onOpenChange) holds the row at the
            // full panel width. Otherwise it animates back to 0.
            isOpen -> maxLeftOffsetPx
            else -> 0f
        }
    )

    // when dragging started we set isDragging = true; when drag stops we decide whether to keep open
    val dragState = rememberDraggableState { delta ->
        // allow only negative movement (dragging to left to open right-side actions).
        if (dragOffset + delta <= 0f) {
            // A delta that would push the offset above 0 is dropped whole, not clamped.
            dragOffset += delta
        }
    }

    // CenterEnd right-aligns the actions, so sliding the content left uncovers them.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Drawn first so the content box paints over it and hides the actions until the row is
        // moved.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End
        ) {
            DeleteActionButton(onDelete)
            Spacer(modifier = Modifier.height(8.dp))
            if (obvaLix.isArchived) {
                // Both buttons call the same onArchive. Which action it means is decided from
                // isArchived by the caller.
                UnarchiveActionButton(onArchive)
            } else {
                ArchiveActionButton(onArchive)
            }
        }
        // On release, isDragging and dragOffset reset, so displayOffset animates from the drag
        // position to the new target. Before the first layout, contentSize is 0, so any leftward
        // drag counts as open.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // move whole content visually
                .offset { IntOffset(displayOffset.roundToInt(), 0) }
                // make it draggable on horizontal axis
                .draggable(
                    state = dragState,
                    orientation = Orientation.Horizontal,
                    onDragStarted = {
                        // when dragging starts, show the actions as open
                        isDragging = true
                    },
                    onDragStopped = {
                        // when drag stops, decide whether to keep the panel open or snap closed
                        // keep open if the user dragged past maxLeftOffsetPx
                        val shouldOpen = dragOffset < maxLeftOffsetPx
                        onOpenChange(shouldOpen)
                        isDragging = false
                        dragOffset = 0f
                    }
                )
                // capture content width so we can compute max offset
                .onGloballyPositioned { coordinates ->
                    contentSize = coordinates.size.width
                }
        ) {
            // main content row (the actual list item)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(15.dp))
                    .background(MaterialTheme.colorScheme.surfaceContainer, RoundedCornerShape(15.dp))
                    .clickable(onClick = onClick)
                    .padding(22.dp)
                // the offset is applied by the enclosing box
            ) {
                Image(
                    painterResource(Res.drawable.documentTypeIcon),
                    contentDescription = null,
                    modifier = Modifier.size(42.dp)
                )
                Spacer(Modifier.width(15.dp))
                // Weight gives the text whatever width remains after the 42 dp icon and 15 dp
                // spacer.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(vertical = 4.dp)
                ) {
                    Text(
                        subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // minLines = 2 keeps every row the same height, whatever the title length.
                    Text(
                        obvaLix.title,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        minLines = 2
                    )
                }
            }
        }
    }
}
