/*
 * Shows the user's archived documents as a paged, swipeable list in which each card can be opened,
 * unarchived or deleted. ArchivedDocumentsScreen collects the view model's three states (list,
 * unarchive and delete), shows one error dialog for each state that has failed, and passes
 * view-model calls down as callbacks. ArchivedDocumentsView only renders: a full overlay while the
 * first page loads, an empty placeholder when there are no items, and otherwise the list. A
 * trailing item at the end of the list requests the next page whenever more pages remain.
 */
package ui.archiveddocuments

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.auth.DocumentRepository
import app.document.dto.ObvaLix
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import app.resources.archiveIcon
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import app.state.ViewState
import app.state.ErrorDialog
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.isLoading
import app.state.setUninitialized
import ui.backhandler.BackHandler
import ui.common.views.CollapsingToolbar
import ui.common.views.ProgressOverlay
import ui.home.SwipeableDocumentListItem
import org.koin.compose.koinInject

@Composable
fun ArchivedDocumentsScreen(
    viewModel: ArchivedDocumentsViewModel = koinInject(),
    onObvaLixSelected: (ObvaLix) -> Unit,
    onBackPressed: () -> Unit
) {
    // The system back gesture is always intercepted here and sent to the same callback as the
    // toolbar's back button.
    BackHandler(
        enabled = true,
        onBack = onBackPressed
    )

    // The list, unarchive and delete states are collected separately, so a failed unarchive or
    // delete does not hide the list that is already loaded.
    val archivedState by viewModel.archivedState.collectAsState()
    val unarchiveState by viewModel.unarchiveState.collectAsState()
    val deleteState by viewModel.deleteState.collectAsState()

    // Error handling
    archivedState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            error = throwable,
            message = "Unable to load your archived documents. Please try again later.",
            onDismiss = onBackPressed
        )
    }

    // Unlike the load-failure dialog, which leaves the screen, dismissing this dialog calls
    // setUninitialized on the unarchive state so the user stays on the list.
    unarchiveState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            error = throwable,
            message = "Unable to unarchive your document. Please try again later.",
            onDismiss = { viewModel.unarchiveState.setUninitialized() }
        )
    }

    deleteState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            error = throwable,
            message = "Unable to delete your document. Please try again later.",
            onDismiss = { viewModel.deleteState.setUninitialized() }
        )
    }

    // Only document ids reach the view model, while selection hands the whole ObvaLix to the
    // caller.
    ArchivedDocumentsView(
        archivedDocumentsState = archivedState,
        onObvaLixSelected = onObvaLixSelected,
        onUnarchiveDocument = { documentId ->
            viewModel.unarchiveDocument(documentId)
        },
        onDeleteDocument = { documentId ->
            viewModel.deleteDocument(documentId)
        },
        onLoadMore = {
            viewModel.loadMore()
        },
        onBackPressed = onBackPressed
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArchivedDocumentsView(
    archivedDocumentsState: ViewState<DocumentRepository.PaginatedData>,
    onObvaLixSelected: (ObvaLix) -> Unit,
    onUnarchiveDocument: (String) -> Unit,
    onDeleteDocument: (String) -> Unit,
    onLoadMore: () -> Unit,
    onBackPressed: () -> Unit
) {
    // This behavior is attached to the LazyColumn below through nestedScroll, so scrolling the
    // list collapses the toolbar until it is fully hidden.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior()
    // Held with remember, so the id survives recomposition but not recreation of the composable,
    // and every card starts closed again after that.
    val selectedDocumentId = remember { mutableStateOf<String?>(null) }

    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Archived Documents",
                showBackButton = true,
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior
            )
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        val isFirstLoading =
            archivedDocumentsState.getSuccessDataOrNull() == null && archivedDocumentsState.isLoading()

        ProgressOverlay(
            isLoading = isFirstLoading,
            modifier = Modifier.padding(top = innerPadding.calculateTopPadding()).fillMaxSize()
                .bottomSheetBackground()
        ) {
            val paginatedData = archivedDocumentsState.getSuccessDataOrNull()
            // While the list is loading or has failed without data, this falls back to an empty
            // list, so the empty placeholder is drawn beneath the overlay or error dialog.
            val archivedDocuments = paginatedData?.items ?: emptyList()

            if (archivedDocuments.isEmpty()) {
                EmptyArchivedDocumentsView()
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection)
                        .padding(horizontal = 24.dp),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(bottom = 80.dp)
                ) {
                    item {}

                    items(archivedDocuments.size) { index ->
                        val document = archivedDocuments[index]
                        // At most one card shows its actions, since selection is keyed
                        // by a single id. Opening another card replaces the id, and closing sets
                        // it back to null.
                        val isThisCardSelected = selectedDocumentId.value == document.id

                        SwipeableDocumentListItem(
                            obvaLix = document,
                            isOpen = isThisCardSelected,
                            onOpenChange = { isOpen ->
                                selectedDocumentId.value = if (isOpen) document.id else null
                            },
                            onClick = { onObvaLixSelected(document) },
                            onArchive = { onUnarchiveDocument(document.id) },
                            onDelete = { onDeleteDocument(document.id) }
                        )

                        // Puts 12dp of space below every card, including the last one.
                        Spacer(modifier = Modifier.height(12.dp))
                    }

                    // Pagination loading indicator
                    if ((paginatedData?.currentPage ?: 0) < (paginatedData?.totalPages ?: 0)) {
                        item {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // While a page is loading, only the spinner is composed, so the
                                // load-more effect below cannot fire a second time during the same
                                // load.
                                if (paginatedData?.isLoading == true) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(32.dp),
                                        color = MaterialTheme.colorScheme.onSurface,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // Trigger load more when this item is composed (near the end)
                                    androidx.compose.runtime.LaunchedEffect(Unit) {
                                        onLoadMore()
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

/**
 * A centered, full-size placeholder with an image, a title and a hint, shown when the archived
 * list has no items.
 */
@Composable
fun EmptyArchivedDocumentsView() {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The null contentDescription marks the image as decorative, so accessibility services
        // skip it and read only the two texts.
        Image(
            painter = painterResource(Res.drawable.archiveIcon),
            contentDescription = null,
            modifier = Modifier.padding(top = 48.dp).size(275.dp)
        )

        Text(
            text = "No Archived Documents",
            modifier = Modifier.padding(horizontal = 48.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Text(
            text = "Your archived documents will appear here once you archive them from your active documents.",
            modifier = Modifier.padding(start = 48.dp, top = 16.dp, end = 48.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
