/*
 * Builds the large top app bar on Home, whose greeting and action buttons shrink and fade as the
 * user scrolls. HomeCollapsingToolbar reads the collapsed fraction from the scroll behavior. From
 * it, it works out font sizes, a font weight, bottom padding and an alpha, and passes them to
 * ToolbarContent, which only lays them out. The bar is transparent when expanded and when
 * scrolled, so the screen's background always shows through.
 */
package ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import proposaic.composeapp.generated.resources.Res
import app.resources.personIcon
import app.resources.settingsIcon
import app.resources.proIcon
import org.jetbrains.compose.resources.painterResource
import app.ui.theme.horizontalGradientBackground

/**
 * LargeTopAppBar and TopAppBarScrollBehavior are experimental Material 3 API, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeCollapsingToolbar(
  userName: String,
  isSubscribed: Boolean,
  onSettingsClicked: () -> Unit,
  onSubscribeClicked: () -> Unit,
  onAccountClick: () -> Unit,
  scrollBehavior: TopAppBarScrollBehavior? = null
) {
  // A null scrollBehavior yields 0, so the toolbar stays at its fully expanded styling.
  val collapsePercentage = scrollBehavior?.state?.collapsedFraction ?: 0f
  // Content fades out over the first half of the collapse
  val alpha = (1f - (2 * collapsePercentage)).coerceIn(0f, 1f)
  // Example: at fraction 0.25 the name is 26 + (16 - 26) * 0.25 = 23.5sp while alpha is already
  // 0.5.
  val nameFontSize = lerp(
    start = 26.sp,
    stop = 16.sp,
    fraction = collapsePercentage
  )

  // Shrinks from 14sp to 8sp; at fraction 0.5 it is 11sp, just as the content becomes fully
  // transparent.
  val welcomeFontSize = lerp(
    start = 14.sp,
    stop = 8.sp,
    fraction = collapsePercentage
  )

  // The weight switches at 0.5, the point where alpha reaches 0, so the jump happens while the
  // content is invisible.
  val nameFontWeight = if (collapsePercentage < 0.5f) {
    // Example: fraction 0.49 keeps Bold at about 21.1sp; 0.5 gives SemiBold at 21sp, with alpha
    // already 0.
    FontWeight.Bold
  } else {
    FontWeight.SemiBold
  }

  // Example: fraction 0.25 gives 24dp, and fraction 1 gives 0dp.
  val bottomPadding = lerp(
    start = 32.dp,
    stop = 0.dp,
    fraction = collapsePercentage
  )

  // Both colors are transparent, so collapsing never tints the bar behind the content.
  val colors = TopAppBarDefaults.largeTopAppBarColors(
    containerColor = Color.Transparent,
    scrolledContainerColor = Color.Transparent
  )

  // A collapsedHeight of 0dp lets the bar collapse to nothing rather than to a slim title row.
  LargeTopAppBar(
    title = {
      ToolbarContent(
        bottomPadding = bottomPadding,
        alpha = alpha,
        welcomeFontSize = welcomeFontSize,
        userName = userName,
        nameFontSize = nameFontSize,
        nameFontWeight = nameFontWeight,
        isSubscribed = isSubscribed,
        onSubscribeClicked = onSubscribeClicked,
        onSettingsClicked = onSettingsClicked,
        onAccountClick = onAccountClick
      )

    },
    collapsedHeight = 0.dp,
    expandedHeight = 184.dp,
    colors = colors,
    scrollBehavior = scrollBehavior,
  )
}

/**
 * Keeps no state of its own: every size, weight and the alpha come from the caller, so it
 * recomposes at each scroll step.
 */
@Composable
private fun ToolbarContent(
  bottomPadding: Dp,
  alpha: Float,
  welcomeFontSize: TextUnit,
  userName: String,
  nameFontSize: TextUnit,
  nameFontWeight: FontWeight,
  isSubscribed: Boolean,
  onSubscribeClicked: () -> Unit,
  onSettingsClicked: () -> Unit,
  onAccountClick: () -> Unit
) {
  // The alpha from graphicsLayer fades the whole row, including the round buttons.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = bottomPadding)
      .graphicsLayer { this.alpha = alpha },
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The two weights split the row 60/40 between the greeting and the buttons.
    Column(
      modifier = Modifier.weight(0.6f)
    ) {
      // At full expansion the greeting reads 14sp above a 26sp name; it keeps Medium weight while
      // only the name changes weight.
      Text(
        text = "Welcome Back",
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = welcomeFontSize,
        fontWeight = FontWeight.Medium
      )
      // The negative offset pulls the name up toward the welcome line. Offset moves the drawing
      // but does not change the measured size. With one line, a long name is cut off instead of
      // growing the header.
      Text(
        modifier = Modifier.offset(y = (-8).dp),
        text = "$userName!",
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = nameFontSize,
        fontWeight = nameFontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
      )
    }
    // The buttons take fixed widths here: 3 × 38dp + 2 × 4dp = 122dp with the subscribe button and
    // 80dp without, so on a narrow screen the spacer shrinks first.
    Row(
      modifier = Modifier.weight(0.4f),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The flexible spacer pushes the buttons to the end of their 40% share.
      Spacer(modifier = Modifier.weight(1f))
      // The subscribe button and its 4dp gap sit inside the same condition, so subscribers see no
      // leftover gap.
      if (isSubscribed.not()) {
        // The gradient fill sets the upgrade button apart from the surfaceVariant settings and
        // account circles, and the clip before clickable keeps the ripple round.
        Box(
          modifier = Modifier
            .size(38.dp)
            .clip(CircleShape)
            .horizontalGradientBackground()
            .clickable { onSubscribeClicked.invoke() },
          contentAlignment = Alignment.Center
        ) {
          // The 16dp icon centered in the 38dp circle leaves 11dp on each side.
          Image(
            painter = painterResource(Res.drawable.proIcon),
            contentDescription = "Subscribe to Storyloom PRO",
            modifier = Modifier.size(16.dp)
          )
        }
        // With this gap the subscribe button adds 42dp to the row.
        Spacer(modifier = Modifier.width(4.dp))
      }
      // Settings is shown whatever the subscription state.
      Box(
        modifier = Modifier
          .size(38.dp)
          .clip(CircleShape)
          .background(MaterialTheme.colorScheme.surfaceVariant)
          .clickable { onSettingsClicked.invoke() },
        contentAlignment = Alignment.Center
      ) {
        // Icon and circle sizes stay fixed through the collapse; only the row's alpha and bottom
        // padding change the buttons.
        Image(
          painter = painterResource(Res.drawable.settingsIcon),
          contentDescription = "Settings",
          modifier = Modifier.size(16.dp)
        )
      }
      Spacer(modifier = Modifier.width(4.dp))
      // Account is the last item, so it sits against the row's 16dp end padding.
      Box(
        modifier = Modifier
          .size(38.dp)
          .clip(CircleShape)
          .background(MaterialTheme.colorScheme.surfaceVariant)
          .clickable { onAccountClick.invoke() },
        contentAlignment = Alignment.Center
      ) {
        Image(
          painter = painterResource(Res.drawable.personIcon),
          contentDescription = "Account",
          modifier = Modifier.size(16.dp)
        )
      }
    }
  }
}
