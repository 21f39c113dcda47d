package ui.common.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.archiveIcon
import app.resources.deleteIcon
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res

/**
 * A versatile action button component with icon and text support.
 *
 * ActionButton provides a consistent visual style with customizable colors,
 * icons, and text elements. It's designed to be the base component for
 * specialized action buttons like DeleteActionButton and ArchiveActionButton.
 *
 * @param text The label text to display on the button
 * @param fontSize The size of the text (default: 12.sp)
 * @param icon The drawable resource to use as the button's icon
 * @param containerColor The background color of the button
 * @param contentColor The color used for text and border
 * @param onClick Callback function triggered when button is clicked
 * @param modifier Optional modifier to customize the layout and appearance
 */
@Composable
fun ActionButton(
  text: String,
  fontSize: TextUnit = 12.sp,
  icon: DrawableResource,
  containerColor: Color,
  contentColor: Color,
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // One shape is shared by clip, background and border so all three follow the same outline. A 38
  // dp radius exceeds half of the 48 dp height, giving fully rounded ends.
  val shape = RoundedCornerShape(38.dp)
  // The caller's modifier comes first, so a size set there constrains this fixed 100 x 48 dp. Clip
  // precedes clickable so the press ripple stays inside the shape.
  Row(
    modifier = modifier
      .size(width = 100.dp, height = 48.dp)
      .clip(shape)
      .background(containerColor, shape)
      .border(2.dp, contentColor, shape)
      .clickable(onClick = onClick),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The icon carries no description; the text label beside it names the action.
    Image(
      painter = painterResource(icon),
      contentDescription = null,
      modifier = Modifier.size(24.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    // With a fixed 100 dp width, the 24 dp icon and 4 dp spacer leave about 72 dp for the label.
    Text(text = text, color = contentColor, fontSize = fontSize, fontWeight = FontWeight.Normal)
  }
}

/**
 * A specialized button for archiving content.
 *
 * This button uses a consistent archive icon and styling to provide
 * a uniform archive action experience throughout the app.
 *
 * @param onClick Callback function triggered when the button is clicked
 * @param modifier Optional modifier for layout customization
 */
@Composable
fun ArchiveActionButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // Archive and Unarchive share icon and colours; only the label differs. Both use 10 sp rather
  // than the 12 sp default.
  ActionButton(
    text = "Archive",
    fontSize = 10.sp,
    icon = Res.drawable.archiveIcon,
    containerColor = Color(0xFFCEF9DF),
    contentColor = Color(0xFF009818),
    onClick = onClick,
    modifier = modifier
  )
}

/**
 * A specialized button for deleting content.
 *
 * This button uses a consistent delete icon and styling to provide
 * a uniform delete action experience throughout the app.
 *
 * @param onClick Callback function triggered when the button is clicked
 * @param modifier Optional modifier for layout customization
 */
@Composable
fun DeleteActionButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // The shorter "Delete" label keeps the default 12 sp.
  ActionButton(
    text = "Delete",
    icon = Res.drawable.deleteIcon,
    containerColor = Color(0xFFF9CECE),
    contentColor = Color(0xFFE62323),
    onClick = onClick,
    modifier = modifier
  )
}

/**
 * A specialized button for unarchiving previously archived content.
 *
 * This button uses a consistent archive icon but with a different label
 * to indicate the reverse action of unarchiving.
 *
 * @param onClick Callback function triggered when the button is clicked
 * @param modifier Optional modifier for layout customization
 */
@Composable
fun UnarchiveActionButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  // The longer label is set at 10 sp to fit the roughly 72 dp left beside the icon.
  ActionButton(
    text = "Unarchive",
    fontSize = 10.sp,
    icon = Res.drawable.archiveIcon,
    containerColor = Color(0xFFCEF9DF),
    contentColor = Color(0xFF009818),
    onClick = onClick,
    modifier = modifier
  )
}
