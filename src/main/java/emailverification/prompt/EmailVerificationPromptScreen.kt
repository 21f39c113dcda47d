/*
 * Shows the check-your-inbox screen after sign-up and lets the user ask for another verification
 * email. EmailVerificationPromptScreen collects resendState, canResend and email from the injected
 * EmailVerificationViewModel and calls onResume each time the screen resumes. It also turns a
 * resend failure into a snackbar and passes plain values to EmailVerificationPromptView. The view
 * only draws: its button reaches the view model through handleResendClick, and dismissing the
 * error goes through clearResendState. The view model's flows therefore stay the single source of
 * what the screen shows.
 */
package emailverification.prompt

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import proposaic.composeapp.generated.resources.Res
import app.resources.emailVerification
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.hasLoading
import app.state.setUninitialized
import app.ui.theme.mainBackground
import emailverification.EmailVerificationViewModel
import ui.common.views.ErrorSnackbar
import ui.common.views.GradientButton
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject

/**
 * The view model comes from Koin by default, so a caller can pass its own instance instead. All
 * reads and writes on this screen go through that one instance.
 */
@Composable
fun EmailVerificationPromptScreen(
    viewModel: EmailVerificationViewModel = koinInject(),
    onBackClick: () -> Unit = {}
) {
    // Collect all state from the ViewModel.
    val resendState by viewModel.resendState.collectAsState()
    // canResend gates the button. When it is false and nothing is sending, the view also shows the
    // cooldown hint.
    val canResend by viewModel.canResend.collectAsState()
    val email by viewModel.email.collectAsState()
    // The effect below is keyed on this lifecycle, so it restarts if the screen is given a
    // different lifecycle owner.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered so the same host state survives recomposition and is shared by ErrorSnackbar and
    // the Scaffold's SnackbarHost.
    val snackbarHostState = remember { SnackbarHostState() }

    // The empty handler swallows system back, so this screen can't be left with the back gesture
    // while it is shown.
    BackHandler(enabled = true, onBack = {})


    // Display a Snackbar if an error occurs
    ErrorSnackbar(
        snackbarHostState = snackbarHostState,
        message = if (resendState.getFailureThrowableOrNull() != null) {
            "Failed to resend verification email. Please try again later."
        } else {
            // The message is non-null only while resendState holds a failure throwable. Retry
            // clears the state to uninitialized and does not call resendVerification.
            null
        },
        onDismiss = { clearResendState(viewModel) }
    )

    // Notify the view model each time the screen is resumed.
    LaunchedEffect(lifecycleOwner.lifecycle) {
        // Each time the lifecycle reaches RESUMED, for example after returning from a mail app,
        // onResume runs again. The block is cancelled when the lifecycle drops below RESUMED and
        // restarts on the next resume.
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // This runs again on every resume, so anything onResume starts also happens again each
            // time the user comes back to the screen.
            viewModel.onResume()
        }
    }

    // Delegate all UI rendering to the stateless Composable.
    EmailVerificationPromptView(
        resendState = resendState,
        canResend = canResend,
        email = email,
        snackbarHostState = snackbarHostState,
        onResendClick = { handleResendClick(viewModel) }
    )
}

// Resets the resend state.
private fun clearResendState(viewModel: EmailVerificationViewModel): Unit =
    viewModel.resendState.setUninitialized()


// Click handler for the resend button.
private fun handleResendClick(viewModel: EmailVerificationViewModel): Unit = viewModel.resendVerification()

/**
 * A stateless, "dumb" UI Composable responsible only for rendering the email verification prompt UI.
 * It receives all necessary data and callbacks from the parent screen Composable.
 *
 * @param resendState The current state of the resend operation.
 * @param canResend Whether the user can currently press the resend button.
 * @param email The email address to be displayed.
 * @param snackbarHostState The state for the snackbar.
 * @param onResendClick The callback to invoke when the resend button is clicked.
 */
@Composable
fun EmailVerificationPromptView(
    resendState: ViewState<*>,
    canResend: Boolean,
    email: String?,
    snackbarHostState: SnackbarHostState,
    onResendClick: () -> Unit,
) {
    // The transparent container lets mainBackground show through. imePadding keeps content above
    // the keyboard.
    Scaffold(
        modifier = Modifier.fillMaxSize().mainBackground().imePadding(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent
    ) { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentAlignment = Alignment.Center
        ) {
            // This is read once per recomposition and drives the button label, the enabled flag
            // and the hint.
            val resendIsLoading = hasLoading(resendState)
            // Vertical scroll keeps the 280dp image, text and button reachable on short screens.
            // Padding is applied after scrolling, so it sits inside the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 32.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The content description is the text screen readers announce for the
                // illustration.
                Image(
                    painter = painterResource(Res.drawable.emailVerification),
                    contentDescription = "Email Verification",
                    modifier = Modifier.size(280.dp)
                )

                // The spacers set the vertical rhythm: 32dp under the image, 16dp under the title,
                // 48dp before the button and 8dp before the hint.
                Spacer(modifier = Modifier.height(32.dp))

                // The explicit Bold weight overrides the weight in titleLarge. Inside AppTheme
                // this selects the bold Poppins file.
                Text(
                    text = "Verify Your Email",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(16.dp))

                // This line and the next form one sentence over two lines: the lead-in uses
                // onBackground, and the address uses primary at Medium weight to stand out.
                Text(
                    text = "We've sent a verification link to:",
                    color = MaterialTheme.colorScheme.onBackground,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                // A null email falls back to a generic phrase, so the line is never blank.
                Text(
                    text = email ?: "your email address",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The alpha steps down from 0.8 here to 0.6 for the cooldown hint, so less
                // important text is fainter.
                Text(
                    text = "Please check your inbox (and spam folder!) and click the link to activate your account.",
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )

                Spacer(modifier = Modifier.height(48.dp))

                // Enabled requires both canResend and no send in progress, so taps during loading
                // start no second request. For example, with canResend true and a loading
                // resendState, the button reads "Sending..." and is disabled.
                GradientButton(
                    text = if (resendIsLoading) "Sending..." else "Resend Verification Email",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canResend && !resendIsLoading,
                    onClick = onResendClick
                )

                // The cooldown hint shows only when resend is blocked and nothing is sending, so
                // it never appears next to the "Sending..." label.
                if (!canResend && !resendIsLoading) {
                    // The spacer sits inside the condition, so its gap disappears together with
                    // the hint.
                    Spacer(modifier = Modifier.height(8.dp))
                    // labelMedium keeps the hint smaller than the body text above it.
                    Text(
                        text = "You can resend the email again shortly.",
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                }

                // Bottom space keeps the hint and button clear of the screen edge when scrolled to
                // the end.
                Spacer(modifier = Modifier.height(64.dp))
            }
        }
    }
}
