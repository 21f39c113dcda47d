/*
 * Collects a new password twice, checks it on the device and shows how the server-side reset
 * ended. ResetPasswordConfirmationScreen reads the view model's confirmationState. From it, the
 * screen shows a success or error dialog and passes the loading flag down. When both fields pass
 * validation, it sends the reset token and both passwords to viewModel.submit.
 * ResetPasswordConfirmationView keeps only the form's field and error state and calls back with
 * valid input. Dismissing the error dialog sets the state back to uninitialized, while dismissing
 * the success dialog hands control to onResetConfirmationSuccess.
 */
package app.resetpassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import org.koin.compose.koinInject
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import app.state.AlertDialog
import app.state.DialogStatus
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import androidx.compose.ui.graphics.Color
import ui.backhandler.BackHandler
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.PasswordTextField
import ui.common.views.ProgressOverlay

/**
 * Prefix for the two lines that describe what happens after a successful reset.
 */
private const val rightArrow = "\u2192"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResetPasswordConfirmationView(
    confirmationState: ViewState<Unit>,
    onConfirmClick: (String, String) -> Unit,
    onBackPressed: () -> Unit
) {
    // These values are kept with remember, so they last across recompositions but not after the
    // view leaves composition.
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // A null value means no error is shown. validateAndConfirm sets these errors, and typing
    // non-blank text into the matching field clears them.
    var newPasswordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }

    // Becomes true on the first Confirm tap and is never set back, so after that both fields
    // always get isSubmitted = true.
    var submitted by remember { mutableStateOf(false) }
    // The toolbar and the LazyColumn's nestedScroll share this behavior, so scrolling the list
    // collapses or expands the toolbar.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()
    // Worked out again on each recomposition from the state passed in, so the overlay follows the
    // view model with no local copy.
    val isLoading = confirmationState.hasLoading()

    // Runs all three checks before deciding, so one tap can flag both fields. For example, new
    // "abc" with an empty confirm gives only "Please confirm your new password". New "abc" with
    // confirm "abd" gives "Passwords do not match".
    fun validateAndConfirm() {
        submitted = true

        var valid = true
        if (newPassword.isNullOrBlank()) {
            newPasswordError = "New password is required"
            valid = false
        }
        if (confirmPassword.isNullOrBlank()) {
            confirmPasswordError = "Please confirm your new password"
            valid = false
        }
        // Runs only when both fields are non-blank, so it never overwrites the
        // missing-confirmation message. The comparison is exact, so whitespace and case count.
        if (!newPassword.isNullOrBlank() && !confirmPassword.isNullOrBlank() && newPassword != confirmPassword) {
            confirmPasswordError = "Passwords do not match"
            valid = false
        }

        // Reached only when no check set valid to false. Both strings are equal at this point, and
        // both are still passed on.
        if (valid) onConfirmClick(newPassword, confirmPassword)
    }

    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Reset password\nConfirmation",
                showBackButton = true,
                scrollBehavior = scrollBehavior,
                onBackClick = onBackPressed,
                maxLines = 2
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        ProgressOverlay(
            isLoading = isLoading,
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            // The nestedScroll is applied before the padding, so scrolls inside the padded area
            // still reach the toolbar's scroll behavior.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(
                        start = 24.dp, top = 58.dp, end = 24.dp, bottom = 16.dp
                    ),
            ) {
                item {
                    PasswordTextField(modifier = Modifier
                        .fillMaxWidth(),
                        value = newPassword,
                        onValueChange = {
                            newPassword = it
                            if (!it.isNullOrBlank()) newPasswordError = null
                        },
                        isSubmitted = submitted,
                        error = newPasswordError,
                        label = "Enter new Password"
                    )
                }

                item {
                    PasswordTextField(modifier = Modifier
                        .fillMaxWidth(),
                        value = confirmPassword,
                        onValueChange = {
                            confirmPassword = it
                            if (!it.isNullOrBlank()) confirmPasswordError = null
                        },
                        isSubmitted = submitted,
                        error = confirmPasswordError,
                        label = "Confirm new Password"
                    )
                }

                item {
                    Spacer(modifier = Modifier.height(24.dp))
                    GradientButton("Confirm New Password", onClick = ::validateAndConfirm)
                }

                item {
                    Column(
                    ) {
                        Spacer(modifier = Modifier.height(36.dp))
                        Text(
                            text = "After successful password reset",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.headlineMedium
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = "$rightArrow You will receive a confirmation email",
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = "$rightArrow You can now log in with your new password",
                            color = MaterialTheme.colorScheme.secondary,
                            style = MaterialTheme.typography.headlineSmall
                        )
                    }

                }

            }
        }
    }
}

@Composable
fun ResetPasswordConfirmationScreen(
    viewModel: ResetPasswordViewModel = koinInject(),
    passwordResetToken: String,
    onResetConfirmationSuccess: () -> Unit,
    onBackPressed: () -> Unit
) {
    // collectAsState recomposes this screen each time confirmationState emits, which is what makes
    // the dialogs and overlay react.
    val uiState = viewModel.confirmationState.collectAsState()

    // The success dialog stays visible while the state holds success data. Its dismissal leaves
    // the state unchanged and passes control to the caller.
    uiState.value.getSuccessDataOrNull()?.let { _ ->
        AlertDialog(
            title = "Success",
            message = "Your password has been reset successfully.",
            status = DialogStatus.SUCCESS,
            onDismiss = onResetConfirmationSuccess
        )
    }

    // The dialog stays up as long as the state holds a failure, so it can only close by clearing
    // that state.
    uiState.value.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "We couldn't reset your password. Please try again or request a new reset link if this one has expired.",
            onDismissRequest = {
                // Clearing the failure state closes the dialog
                viewModel.confirmationState.setUninitialized()
            },
        )
    }

    // The system back gesture is ignored while a submission is loading. The toolbar's back button
    // calls onBackPressed directly through the view.
    BackHandler { if (!uiState.value.hasLoading()) onBackPressed() }

    // The reset token is bound here, so the view only ever deals with the two password strings.
    ResetPasswordConfirmationView(
        confirmationState = uiState.value,
        onConfirmClick = { newPassword, confirmPassword ->
            viewModel.submit(passwordResetToken, newPassword, confirmPassword)
        },
        onBackPressed = onBackPressed,
    )
}
