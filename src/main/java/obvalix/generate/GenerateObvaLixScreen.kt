/*
 * Drives the creation of a new document. It waits for the user's professional profiles, shows the
 * generation form, and hands the generated document to onGenerated. Two state stores from the view
 * model drive it. A failure to load profiles shows a dialog whose dismissal leaves the screen. A
 * generation failure shows a dialog that only resets the state, so the form can be used again.
 */
package obvalix.generate

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import app.document.dto.ObvaLix
import app.state.ErrorDialog
import app.state.ThrowableErrorDialog
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.setUninitialized
import org.koin.compose.koinInject
import ui.common.views.MainBackgroundProgressOverlay

@Composable
fun GenerateObvaLixScreen(
    jobDescription: String?,
    viewModel: GenerateObvaLixViewModel = koinInject(),
    onGenerated: (ObvaLix) -> Unit,
    onBackPressed: () -> Unit
) {
    val profilesState by viewModel.profilesState.collectAsState()
    val generationState by viewModel.generationState.collectAsState()

    // The new document is handed over once; the reset keeps it from being handed over again.
    LaunchedEffect(generationState) {
        // The state is reset before onGenerated runs, so the store is already idle even if the
        // callback leaves this screen.
        generationState.getSuccessDataOrNull()?.let { document ->
            viewModel.generationState.setUninitialized()
            onGenerated(document)
        }
    }

    // The server's message shows, e.g. when the day's allowance is used up.
    generationState.getFailureThrowableOrNull()?.let { throwable ->
        ThrowableErrorDialog(
            throwable = throwable,
            onDismissRequest = { viewModel.generationState.setUninitialized() }
        )
    }

    // Dismissing goes back rather than resetting, because the form cannot be shown without
    // profiles.
    profilesState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "Unable to load your professional profiles. Please try again later.",
            onDismissRequest = onBackPressed
        )
    }

    // The view takes its first profile when first composed, so it waits for the profiles.
    val profiles = profilesState.getSuccessDataOrNull()
    // The overlay stays up both while profiles load and after loading fails, since both leave
    // profiles null.
    MainBackgroundProgressOverlay(visible = profiles == null) {
        if (profiles != null) {
            GenerateObvaLixView(
                professionalProfiles = profiles,
                defaultDocumentType = viewModel.defaultDocumentType,
                defaultJobDescription = jobDescription,
                generationState = generationState,
                onGenerateClick = { request, fileBytes -> viewModel.generate(request, fileBytes) },
                onBackPressed = onBackPressed
            )
        }
    }
}
