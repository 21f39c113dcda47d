/*
 * Draws a header row with a leading icon, the title and an arrow, and below it the content inside
 * AnimatedVisibility. The caller owns the expanded flag; the section only reports header taps
 * through onToggle and draws whatever state it is given, so the caller must flip the flag for
 * anything to change.
 */
package app.dorvedex

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.arrowDownIcon
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res

/**
 * A titled section of the profile form whose content shows only while expanded; tapping the
 * header calls onToggle.
 */
@Composable
fun ExpandableSection(
    title: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    icon: DrawableResource,
    content: @Composable () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // clickable comes before padding, so the tap area includes the vertical padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The leading icon is decorative and has no content description; the arrow below
            // carries the spoken expand or collapse state.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) takes the free width and pushes the arrow to the end of the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Rotated 180 degrees while expanded, so the down arrow points up.
            Icon(
                painter = painterResource(Res.drawable.arrowDownIcon),
                contentDescription = if (expanded) "Collapse $title" else "Expand $title",
                modifier = Modifier
                    .size(16.dp)
                    .rotate(if (expanded) 180f else 0f)
            )
        }
        // The content animates in and out and is not composed at all while the section is
        // collapsed.
        AnimatedVisibility(visible = expanded) {
            // AnimatedVisibility lays its children on top of each other, so this Column is what
            // stacks several children of content vertically.
            Column(modifier = Modifier.fillMaxWidth()) {
                content()
            }
        }
    }
}
