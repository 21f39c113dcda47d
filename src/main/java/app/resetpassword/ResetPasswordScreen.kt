/*
 * Builds the password-reset screen. ResetPasswordScreen collects the view model's resetState and
 * places dialogs and back handling over it. ResetPasswordView draws a collapsing toolbar, an email
 * field and a send button inside a progress overlay. The email text and validation messages live
 * only in the view's remembered state, and the view model gets an address only after it passes the
 * blank and format checks, through onResetClick. A failed request shows an error dialog that moves
 * resetState back to uninitialized when dismissed, and a successful one shows an alert that calls
 * onBackPressed when dismissed.
 */
package app.resetpassword

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import app.state.AlertDialog
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.setUninitialized
import app.ui.theme.mainBackground
import app.ui.theme.bottomSheetBackground
import util.isValidEmail
import ui.backhandler.BackHandler
import ui.common.views.CollapsingToolbar
import ui.common.views.EmailTextField
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay
import org.koin.compose.koinInject

/**
 * Connects the view model to a view that receives only the state and callbacks: a checked email
 * goes on to requestPasswordReset, and the success alert reuses onBackPressed for its dismiss
 * action.
 */
@Composable
fun ResetPasswordScreen(
    viewModel: ResetPasswordViewModel = koinInject<ResetPasswordViewModel>(),
    onBackPressed: () -> Unit
) {
    // Reading the store through collectAsState makes each state change recompose this function, so
    // the dialogs, the overlay and the back guard all follow the latest value.
    val state by viewModel.resetState.collectAsState()

    // Handle error state
    state.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "We couldn't process your password reset request. Please check your email address and try again.",
            onDismiss = {
                // Clear error state by resetting to uninitialized
                viewModel.resetState.setUninitialized()
            }
        )
    }

    // Handle success state
    state.getSuccessDataOrNull()?.let { _ ->
        AlertDialog(
            title = "Password Reset",
            message = "A password reset link has been sent to your email.",
            confirmText = "OK",
            onDismiss = onBackPressed
        )
    }

    // System back is ignored while a request is loading; the toolbar's back button below calls
    // onBackPressed directly, without this check.
    BackHandler { if (!state.hasLoading()) onBackPressed() }

    ResetPasswordView(
        resetState = state,
        onResetClick = { email ->
            viewModel.requestPasswordReset(email)
        },
        onBackPressed = onBackPressed
    )
}

/**
 * The opt-in covers the experimental Material 3 top-app-bar scroll APIs used by the collapsing
 * toolbar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResetPasswordView(
    resetState: ViewState<*>,
    onResetClick: (String) -> Unit,
    onBackPressed: () -> Unit
) {
    // Kept by remember, so the typed address lasts across recompositions such as the switch into
    // loading, but not across a configuration change.
    val email = remember { mutableStateOf("") }
    // Null means no message. It is set only by the send button and cleared only when an edit
    // produces text that isValidEmail accepts.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Starts false, so the field shows no error styling before the first press of Send Link.
    var isEmailError by remember { mutableStateOf(false) }

    // The toolbar shrinks as the list scrolls and expands again only when the list is back at its
    // top; the list reports its scrolling through nestedScroll below.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through, and only the top
    // inset is applied to the content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Reset Password",
                showBackButton = true,
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior
            )
        },
        containerColor = Color.Transparent,
        content = { paddingValues ->
            ProgressOverlay(
                isLoading = resetState.hasLoading(),
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxSize()
                    .bottomSheetBackground()
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(scrollBehavior.nestedScrollConnection)
                        .padding(
                            start = 24.dp,
                            top = 48.dp,
                            end = 24.dp,
                            bottom = 16.dp
                        ),
                    content = {
                        item {
                            EmailTextField(
                                value = email.value,
                                onValueChange = {
                                    email.value = it
                                    // Clear the error once the input is a valid email
                                    if (it.isNotBlank() && isValidEmail(it)) {
                                        // Editing a valid address into an invalid one does not
                                        // bring the message back until Send Link is pressed again.
                                        errorMessage = null
                                    }
                                },
                                isError = isEmailError,
                                errorMessage = errorMessage,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }

                        item {
                            Spacer(modifier = Modifier.height(24.dp))

                            GradientButton(
                                text = "Send Link",
                                onClick = {
                                    isEmailError = true
                                    when {
                                        // The checks run in order: blank input such as "   " gets
                                        // "Email is required" and never reaches isValidEmail, and
                                        // only text that passes both checks reaches onResetClick.
                                        email.value.isBlank() -> {
                                            errorMessage = "Email is required"
                                        }
                                        !isValidEmail(email.value) -> {
                                            errorMessage = "Enter a valid email address"
                                        }
                                        else -> {
                                            // No message needs clearing here, because the edit
                                            // that made the current text valid already set
                                            // errorMessage to null.
                                            onResetClick(email.value)
                                        }
                                    }
                                }
                            )
                        }

                        item {
                            // Adds 100 dp of scrollable space after the button.
                            Spacer(modifier = Modifier.height(100.dp))
                        }
                    }
                )
            }
        }
    )
}
