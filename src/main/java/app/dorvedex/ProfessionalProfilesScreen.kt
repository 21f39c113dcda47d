/*
 * Shows a Compose list screen of DorveDex profiles. ProfessionalProfilesScreen collects the view
 * model's profilesState, raises an ErrorDialog when that state yields a failure throwable, and
 * passes the same state to ProfessionalProfilesView. That view draws a collapsing toolbar, an add
 * button and a progress overlay that is visible while the state reports loading. Inside the
 * overlay it shows either EmptyProfilesView or a lazy list of DorveDexListItem rows. Every click
 * is sent out through the callbacks, and the screen holds no navigation logic of its own.
 */
package app.dorvedex

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import dorvedex.DorveDex
import ui.common.views.CollapsingToolbar
import ui.common.views.AddFloatingActionButton
import ui.common.views.ProgressOverlay
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.ErrorDialog
import proposaic.composeapp.generated.resources.Res
import app.resources.illustrationEmptyProfiles
import app.resources.profileIcon
import app.ui.theme.mainBackground
import app.ui.theme.bottomSheetBackground

/**
 * Placeholder for whenever there is no success data, not only for a truly empty result, because
 * the list view falls back to an empty list while loading or after a failure.
 */
@Composable
fun EmptyProfilesView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(Res.drawable.illustrationEmptyProfiles),
            contentDescription = null,
            modifier = Modifier
                .padding(top = 48.dp)
                .size(275.dp)
        )

        Text(
            text = "No Professional Profiles",
            modifier = Modifier
                .padding(horizontal = 48.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )

        Text(
            text = "Your professional profiles will appear here once you create them.",
            modifier = Modifier
                .padding(top = 16.dp, start = 48.dp, end = 48.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun DorveDexListItem(
    profile: DorveDex,
    onClick: () -> Unit
) {
    // Turns the literal two-character sequence backslash-n into real line breaks, and a null
    // headline becomes an empty string; for example "Engineer\\nLead\\nMentor" becomes three
    // lines.
    val headline = profile.headline?.replace("\\n", "\n") ?: ""
    // Keeps at most the first two lines, so the example above becomes "Engineer\nLead"; long lines
    // can still wrap, and the maxLines and ellipsis settings below cut that off.
    val profileHeadline = headline.split("\n").take(2).joinToString("\n")

    // The clickable modifier sits after clip so the ripple follows the rounded corners, and before
    // padding so the whole padded row responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape = RoundedCornerShape(15.dp))
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(15.dp))
            .clickable { onClick() }
            .padding(vertical = 24.dp, horizontal = 22.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(Res.drawable.profileIcon),
            contentDescription = null,
            modifier = Modifier.size(42.dp)
        )

        Spacer(modifier = Modifier.width(15.dp))

        // weight(1f) gives the text the width left over after the icon and spacer, which lets long
        // titles end in an ellipsis instead of pushing the row wider.
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = profile.title,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = profileHeadline,
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

@Composable
fun ProfessionalProfilesScreen(
    viewModel: ProfessionalProfilesViewModel = koinInject(),
    onProfileClicked: (DorveDex) -> Unit,
    onAddProfileClicked: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Back handling is always enabled here and uses onBackPressed, the same callback used by the
    // toolbar back button and by dismissing the error dialog.
    BackHandler(enabled = true, onBack = onBackPressed)

    val profilesState by viewModel.profilesState.collectAsState()
    // Reads the delegated state once into a local value, so the error check and the view below
    // work from the same snapshot.
    val state = profilesState
    val errorThrowable = state.getFailureThrowableOrNull()

    // The dialog is drawn on top of the view rather than replacing it, and dismissing it leaves
    // the screen instead of retrying.
    if (errorThrowable != null) {
        ErrorDialog(
            throwable = errorThrowable,
            message = "Unable to load your professional profiles. Please check your connection and try again.",
            onDismiss = onBackPressed
        )
    }

    ProfessionalProfilesView(
        profilesState = state,
        onProfileClicked = onProfileClicked,
        onAddProfileClicked = onAddProfileClicked,
        onBackPressed = onBackPressed
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfessionalProfilesView(
    profilesState: ViewState<List<DorveDex>>,
    onProfileClicked: (DorveDex) -> Unit,
    onAddProfileClicked: () -> Unit,
    onBackPressed: () -> Unit
) {
    // With exitUntilCollapsed, the toolbar shrinks as the list scrolls up and only expands again
    // once the list is back at its top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through behind the toolbar
    // and content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Professional\nProfiles",
                scrollBehavior = scrollBehavior,
                showBackButton = true,
                onBackClick = onBackPressed,
                maxLines = 2,
            )
        },
        floatingActionButton = { AddFloatingActionButton(onClick = onAddProfileClicked) },
        containerColor = Color.Transparent
    ) { innerPadding ->

        ProgressOverlay(
            visible = profilesState.hasLoading(),
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            // Any state without success data, such as loading or failure, is treated as an empty
            // list here, so the empty view sits under the overlay or the dialog.
            val profileList = profilesState.getSuccessDataOrNull() ?: emptyList()

            // Only the list branch is connected to the toolbar's nested scroll, so the empty view
            // never collapses the toolbar.
            if (profileList.isEmpty()) {
                EmptyProfilesView()
            } else {
                // The nestedScroll connection feeds list scrolling into the toolbar's collapse.
                // The top content padding of 58dp separates the first row from the toolbar, and
                // the 128dp bottom padding keeps the last row away from the bottom edge.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(scrollBehavior.nestedScrollConnection)
                        .padding(horizontal = 24.dp),
                    contentPadding = PaddingValues(top = 58.dp, bottom = 128.dp),
                ) {
                    // No key lambda is given, so rows are identified by their position in the
                    // list.
                    items(profileList) { profile ->

                        DorveDexListItem(
                            profile = profile,
                            onClick = { onProfileClicked(profile) }
                        )

                        // The spacer is part of each item, so a 12dp gap also follows the last
                        // row, on top of the bottom content padding.
                        Spacer(modifier = Modifier.height(12.dp))

                    }
                }
            }
        }
    }
}
