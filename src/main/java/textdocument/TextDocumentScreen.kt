/*
 * Loads and displays a text document chosen by type. TextDocumentScreen collects the view model's
 * state, starts a load for the requested type, shows an error dialog on failure, and passes the
 * state to TextDocumentView. TextDocumentView does not use the view model, so it can render any
 * ViewState. It draws a collapsing toolbar titled with the document's title, and a scrolling list
 * holding the rich text, covered by a progress overlay while loading. Title and text stay empty
 * until the state holds successful data.
 */
package textdocument

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import ui.common.views.CollapsingToolbar
import ui.common.views.ProgressOverlay
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.model.DocumentType
import app.model.TextDocument
import org.koin.compose.koinInject
import richtext.Text
import textstyle.richTextDimens
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground

@Composable
fun TextDocumentScreen(
    viewModel: TextDocumentViewModel = koinInject(),
    textDocumentType: DocumentType,
    onBackPressed: () -> Unit,
) {
    // Collecting as state recomposes the screen on every emission, so the dialog, back handling
    // and view all follow the latest state.
    val viewState by viewModel.state.collectAsState()
    val errorForDialog = viewState.getFailureThrowableOrNull()

    // Keyed on the type, the load runs on first composition and again only when the type changes,
    // not on every recomposition.
    LaunchedEffect(textDocumentType) {
        viewModel.loadDocument(textDocumentType)
    }

    // A failure shows the dialog; dismissing it calls onBackPressed, which leaves the screen
    // rather than retrying the load.
    errorForDialog?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "Unable to load the document. Please try again later.",
            onDismiss = onBackPressed,
        )
    }

    // Back is intercepted only while nothing is loading
    BackHandler(enabled = !viewState.hasLoading(), onBack = onBackPressed)

    TextDocumentView(
        documentState = viewState,
        onBackPressed = onBackPressed,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextDocumentView(
    documentState: ViewState<TextDocument>,
    onBackPressed: () -> Unit,
) {
    // The toolbar shrinks as the list scrolls up and expands again only when the list returns to
    // its top. The list's nestedScroll below supplies those scroll deltas.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through. The content applies
    // only the top padding from paddingValues.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = documentState.getSuccessDataOrNull()?.title.orEmpty(),
                showBackButton = true,
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior,
            )
        },
        containerColor = Color.Transparent,
        content = { paddingValues ->
            ProgressOverlay(
                visible = documentState.hasLoading(),
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxSize()
                    .bottomSheetBackground(),
                content = {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollBehavior.nestedScrollConnection),
                        contentPadding = PaddingValues(top = 48.dp, bottom = 16.dp, start = 24.dp, end = 24.dp),
                        content = {
                            item {
                                // Before success this text is empty, so the list holds only the
                                // spacer beneath the progress overlay.
                                Text(
                                    text = documentState.getSuccessDataOrNull()?.text.orEmpty(),
                                    dimens = richTextDimens(),
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }

                            // Empty space after the document text
                            item {
                                // The 100dp spacer adds scroll room past the end of the text, on
                                // top of the list's 16dp bottom content padding.
                                Spacer(modifier = Modifier.size(100.dp))
                            }
                        },
                    )
                }
            )
        }
    )
}
