/*
 * Runs an email verification from a token and shows how it went. EmailVerificationScreen collects
 * the view model's state, starts verification whenever the token changes and hands the current
 * state to EmailVerificationView. EmailVerificationView keeps no state of its own: it draws a
 * collapsing toolbar and shows a progress overlay while loading, an error or success message, and
 * a Continue button. The toolbar back action and Continue both call the same callback, which the
 * screen wires to onBackPressed.
 */
package emailverification

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import app.state.ViewState
import app.state.getFailureThrowable
import app.state.hasLoading
import app.state.isFailure
import app.state.isSuccess
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import org.koin.compose.koinInject
import ui.backhandler.BackHandler
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay

@Composable
fun EmailVerificationScreen(
    viewModel: EmailVerificationViewModel = koinInject(),
    verificationToken: String,
    onBackPressed: () -> Unit,
) {
    // Recomposes the screen on every state change, so the overlay, messages and back handling
    // follow the request as it runs.
    val verificationState = viewModel.state.collectAsState()

    // Keyed on the token, so verification starts once per distinct token and is not restarted by
    // recomposition.
    LaunchedEffect(verificationToken) {
        viewModel.verifyToken(verificationToken)
    }

    // The flag is the negation of hasLoading, so it is false while the request runs and becomes
    // true once it ends, in success or failure.
    BackHandler(!verificationState.value.hasLoading(), onBackPressed)

    EmailVerificationView(
        verificationState = verificationState.value,
        onVerificationCompleted = onBackPressed
    )
}

/**
 * The exitUntilCollapsed scroll behavior and the top app bar state are experimental Material 3
 * APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailVerificationView(
    verificationState: ViewState<*>,
    onVerificationCompleted: () -> Unit,
) {
    // The toolbar collapses as content scrolls up and expands again only at the top;
    // rememberTopAppBarState keeps its offset across recompositions.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through behind the toolbar
    // and content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Email Verification",
                showBackButton = true,
                onBackClick = onVerificationCompleted,
                scrollBehavior = scrollBehavior
            )
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        ProgressOverlay(
            isLoading = verificationState.hasLoading(),
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground(),
        ) {
            // nestedScroll forwards this column's scroll events to the toolbar's behavior, which
            // drives the collapse.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(
                        start = 24.dp,
                        top = 48.dp,
                        end = 24.dp,
                        bottom = 16.dp,
                    ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With no else branch, an uninitialized or loading state shows no message, only
                // the button. Failure is checked before success.
                when {
                    verificationState.isFailure() -> {
                        Text(
                            text = verificationState.getFailureThrowable().message ?: "Verification failed",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyLarge
                        )

                        Text(
                            text = "Please try again or contact support if the problem persists.",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    verificationState.isSuccess() -> {
                        Text(
                            text = "Email verification successful!",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleLarge
                        )

                        Text(
                            text = "Your account has been activated.",
                            modifier = Modifier.padding(top = 8.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }

                // The spacer and button sit outside the when, so Continue shows in every state,
                // loading included.
                Spacer(modifier = Modifier.height(32.dp))

                GradientButton(
                    text = "Continue",
                    onClick = onVerificationCompleted
                )
            }
        }
    }
}
