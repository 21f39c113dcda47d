/*
 * Shows a generated document as a chat-like thread built from its log, and lets the user send
 * revision feedback. The screen reads two flows from the view model. The selected document fills
 * the list. The feedback request state drives the progress overlay, the error dialog and the
 * clearing of the input. Sending calls submitFeedback with the document id and the trimmed text.
 * After a success, or after an error is dismissed, the screen resets that state to uninitialized
 * so the same result does not act twice.
 */
package obvalix.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.document.dto.DocumentAssistantFeedbackResponse
import app.document.dto.DocumentAssistantResponse
import app.document.dto.DocumentUserFeedback
import app.document.dto.DocumentUserRequest
import app.document.dto.GeneratedDocumentResponse
import app.document.dto.ObvaLixLogEntry
import app.state.ThrowableErrorDialog
import app.state.getFailureThrowableOrNull
import app.state.isLoading
import app.state.isSuccess
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import org.koin.compose.koinInject
import ui.common.views.CollapsingToolbar
import ui.common.views.DocumentGenerationProgressOverlay
import ui.common.views.GradientButton
import ui.common.views.RoundedTextField

/**
 * The selected document: its log as a thread, and a feedback field that asks for a revision.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObvaLixDetailScreen(
    viewModel: ObvaLixDetailViewModel = koinInject(),
    onBackPressed: () -> Unit
) {
    // Null until a document is selected; the title, the log and the send button each fall back for
    // that case.
    val document by viewModel.document.collectAsState()
    val feedbackState by viewModel.feedbackState.collectAsState()
    // The typed feedback lives only in this composition, kept across recompositions by remember
    // and never stored in the view model.
    var feedback by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // With exit-until-collapsed behaviour, the toolbar collapses as the list scrolls up and
    // expands again only once the list is back at its top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    // A missing document shows an empty thread instead of a null list.
    val log = document?.log ?: emptyList()

    // A sent feedback clears the field; the revision arrives with the selected document.
    LaunchedEffect(feedbackState) {
        // Resetting returns the shared state to its idle value, so the next successful send is a
        // new key that runs this effect again.
        if (feedbackState.isSuccess()) {
            feedback = ""
            viewModel.feedbackState.setUninitialized()
        }
    }

    // The newest entry of the log is brought into view.
    LaunchedEffect(log.size) {
        // Keyed on the size, so it scrolls only when entries are added, not on every
        // recomposition. The guard avoids index -1 on an empty log; a log of 5 entries scrolls to
        // index 4.
        if (log.isNotEmpty()) {
            listState.animateScrollToItem(log.size - 1)
        }
    }

    // Dismissing resets the state; the failure is then gone, so the dialog is no longer composed.
    feedbackState.getFailureThrowableOrNull()?.let { throwable ->
        ThrowableErrorDialog(
            throwable = throwable,
            onDismissRequest = { viewModel.feedbackState.setUninitialized() }
        )
    }

    // The loading flag of the feedback request is handed to the overlay that wraps the whole
    // scaffold.
    DocumentGenerationProgressOverlay(isLoading = feedbackState.isLoading()) {
        // The container is transparent so that the mainBackground modifier shows behind the
        // toolbar and the content.
        Scaffold(
            modifier = Modifier.mainBackground(),
            topBar = {
                CollapsingToolbar(document?.title ?: "", true, onBackPressed, scrollBehavior, 2)
            },
            containerColor = Color.Transparent
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(top = innerPadding.calculateTopPadding())
                    .fillMaxSize()
                    .bottomSheetBackground()
            ) {
                // weight(1f) gives the list all the height left over after the field and button,
                // which keeps those pinned at the bottom. Its nested scroll connection is what
                // drives the toolbar's collapsing.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .nestedScroll(scrollBehavior.nestedScrollConnection),
                    contentPadding = PaddingValues(start = 24.dp, top = 32.dp, end = 24.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // One item per log entry, in log order, so the last index holds the entry that
                    // the scroll effect targets.
                    items(log) { entry ->
                        LogEntryItem(entry)
                    }
                }
                Column(modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 24.dp)) {
                    // Not single-line, so the feedback can span several lines.
                    RoundedTextField(
                        value = feedback,
                        onValueChange = { feedback = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = "What should change?",
                        singleLine = false
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Enabled only when there is a document and non-blank text. The text is
                    // trimmed when sent, and the field is cleared only after success, so a failed
                    // send keeps what was typed.
                    GradientButton(
                        text = "Send Feedback",
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 18.sp,
                        enabled = document != null && feedback.isNotBlank(),
                        onClick = {
                            document?.let { viewModel.submitFeedback(it.id, feedback.trim()) }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Maps each kind of log entry to a bubble. User requests and feedback become right-aligned
 * labelled bubbles; both kinds of assistant reply become full-width cards.
 */
@Composable
private fun LogEntryItem(entry: ObvaLixLogEntry<*>) {
    when (entry) {
        is DocumentUserRequest -> UserMessage("Your request", entry.message)
        is DocumentUserFeedback -> UserMessage("Your feedback", entry.message)
        is DocumentAssistantResponse -> AssistantMessage(entry.message)
        is DocumentAssistantFeedbackResponse -> AssistantMessage(entry.message)
    }
}

/**
 * A user bubble takes 85% of the row width and is pushed to the end side by the outer column's End
 * alignment.
 */
@Composable
private fun UserMessage(label: String, message: String) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.End
    ) {
        // Clip comes before background so the fill takes the rounded shape, and padding comes last
        // so it insets the text inside that fill.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.85f)
                .clip(RoundedCornerShape(15.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(16.dp)
        ) {
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(message, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
        }
    }
}

/**
 * An assistant reply shows the generated document's title above its full content, across the whole
 * row width.
 */
@Composable
private fun AssistantMessage(document: GeneratedDocumentResponse) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(16.dp)
    ) {
        Text(
            document.title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(document.content, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, lineHeight = 20.sp)
    }
}
