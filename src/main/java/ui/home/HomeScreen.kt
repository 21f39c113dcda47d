/*
 * Renders the home list of the signed-in user. It reads the current user, the subscription, the
 * paged documents and the archive and delete error states from HomeViewModel, and sends gestures
 * back to it as calls. The documents state leads to one of three views: a progress overlay while
 * nothing has loaded, an empty-state illustration, or a lazy list whose footer requests the next
 * page. Load failures show as a dialog whose dismissal reloads. Archive and delete failures show
 * as snackbars that reset their state when dismissed. The only local state is which row has its
 * swipe actions open.
 */
package ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.document.dto.ObvaLix
import app.resources.illustrationEmptyProposals
import app.state.ErrorDialog
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import proposaic.composeapp.generated.resources.Res
import ui.common.views.AddFloatingActionButton
import ui.common.views.ErrorSnackbar
import ui.common.views.ProgressOverlay

/**
 * Navigation happens only through the callbacks. The view model defaults to the instance Koin
 * injects, so callers usually pass only the callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = koinInject(),
    onSubscribe: () -> Unit,
    onSettings: () -> Unit,
    onAccount: () -> Unit,
    onGenerate: () -> Unit,
    onDocumentSelected: (ObvaLix) -> Unit
) {
    val currentUser by viewModel.currentUser.collectAsState()
    val subscription by viewModel.subscription.collectAsState()
    val documentsState by viewModel.professionalDocuments.collectAsState()
    val archiveError by viewModel.archiveError.collectAsState()
    val deleteError by viewModel.deleteError.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The toolbar collapses as the list scrolls only because the LazyColumn below is attached to
    // this behavior's nestedScrollConnection. Without that modifier the toolbar would stay
    // expanded.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    // At most one row holds its actions open.
    var openDocumentId by remember { mutableStateOf<String?>(null) }

    // Each visit reloads the first page, so a changed sort order applies.
    LaunchedEffect(Unit) {
        viewModel.refreshDocuments()
    }

    // A refused archive or delete has already put the row back; the reason shows in the snackbar.
    ErrorSnackbar(
        snackbarHostState = snackbarHostState,
        message = archiveError.getFailureThrowableOrNull()?.let { it.message ?: "Unable to archive your document." },
        onDismiss = { viewModel.archiveError.setUninitialized() }
    )
    // Both snackbars post to the same host. Each one falls back to its own text when the throwable
    // carries no message.
    ErrorSnackbar(
        snackbarHostState = snackbarHostState,
        message = deleteError.getFailureThrowableOrNull()?.let { it.message ?: "Unable to delete your document." },
        onDismiss = { viewModel.deleteError.setUninitialized() }
    )

    // Dismissing the dialog is the retry, because it calls refreshDocuments rather than just
    // clearing the failure.
    documentsState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "Unable to load your documents. Please try again later.",
            onDismissRequest = { viewModel.refreshDocuments() }
        )
    }

    // Until the first successful load, paginatedData is null and documents is the empty list, so
    // the branches below handle loading and failure alike.
    val paginatedData = documentsState.getSuccessDataOrNull()
    val documents = paginatedData?.items ?: emptyList()

    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            HomeCollapsingToolbar(
                userName = currentUser.getSuccessDataOrNull()?.firstName ?: "",
                isSubscribed = subscription.getSuccessDataOrNull()?.isPro() == true,
                onSettingsClicked = onSettings,
                onSubscribeClicked = onSubscribe,
                onAccountClick = onAccount,
                scrollBehavior = scrollBehavior
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = HomeScreenSingletons.dataContent) },
        floatingActionButton = { AddFloatingActionButton(onClick = onGenerate) },
        containerColor = Color.Transparent
    ) { innerPadding ->
        ProgressOverlay(
            visible = documents.isEmpty() && (paginatedData == null || paginatedData.isLoading),
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            // The overlay spins over an empty list only when there is no success data yet or a
            // load is still running. For example, a first page that finished loading with zero
            // items (isLoading false) shows EmptyDocumentsView without the spinner.
            if (documents.isEmpty()) {
                EmptyDocumentsView()
            } else {
                // The nested-scroll modifier is the link that lets list scrolling drive the
                // collapsing toolbar.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(scrollBehavior.nestedScrollConnection)
                        .padding(horizontal = 24.dp),
                    contentPadding = PaddingValues(bottom = 128.dp)
                ) {
                    // The header is the list's first item, so it scrolls away together with the
                    // rows.
                    item(content = HomeScreenSingletons.headerContent)

                    // Keying rows by document id keeps each row's remembered state attached to its
                    // document when an archive or delete removes a neighbour.
                    items(documents.size, key = { documents[it].id }) { index ->
                        val document = documents[index]
                        // Every row's isOpen comes from the single openDocumentId, so opening one
                        // row makes every other row report closed. Archive and delete clear the id
                        // before calling the view model, so no removed row stays recorded as open.
                        SwipeableDocumentListItem(
                            obvaLix = document,
                            isOpen = openDocumentId == document.id,
                            onOpenChange = { isOpen -> openDocumentId = if (isOpen) document.id else null },
                            onClick = { onDocumentSelected(document) },
                            onArchive = {
                                openDocumentId = null
                                viewModel.archiveDocument(document.id)
                            },
                            onDelete = {
                                openDocumentId = null
                                viewModel.removeDocument(document.id)
                            }
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // The next page is asked for when the end of the list comes into view.
                    if (paginatedData != null && paginatedData.currentPage < paginatedData.totalPages) {
                        // The footer exists only while currentPage < totalPages. For example, page
                        // 2 of 3 shows it, and page 3 of 3 does not.
                        item {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // While a page is loading the spinner replaces the effect, so the
                                // effect below leaves composition.
                                if (paginatedData.isLoading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(32.dp),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // Keyed on Unit, the effect runs once each time the else
                                    // branch enters composition. If a page arrives and more
                                    // remain, the branch re-enters and asks for the next page. A
                                    // footer that is never composed never triggers a request.
                                    LaunchedEffect(Unit) {
                                        viewModel.loadMoreDocuments()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun EmptyDocumentsView() {
    // Fills the area the overlay gives it and centres the illustration and its two lines of text.
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image has no content description because the texts below carry the message.
        Image(
            painter = painterResource(Res.drawable.illustrationEmptyProposals),
            contentDescription = null,
            modifier = Modifier.size(275.dp)
        )
        Text(
            text = "No Documents Yet",
            modifier = Modifier.padding(horizontal = 48.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = "Tap the + button to generate your first cover letter or proposal.",
            modifier = Modifier.padding(start = 48.dp, top = 16.dp, end = 48.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}
