/*
 * Shows a form that collects the old, new and confirmed password, validates it locally and hands
 * valid input to the view model's submit. ChangePasswordScreen observes the view model's uiState
 * and turns its success, failure and loading states into dialogs, a progress overlay and a back
 * guard. ChangePasswordView keeps the field text and error messages in its own composition state
 * and reports back only through the onChangePassword callback. Dismissing the error dialog calls
 * setUninitialized on the same uiState the screen collects.
 */
package changepassword

import androidx.activity.compose.BackHandler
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import app.state.AlertDialog
import app.state.DialogStatus
import app.state.ThrowableErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import org.koin.compose.koinInject
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.PasswordTextField
import ui.common.views.ProgressOverlay

/**
 * The view model defaults to the Koin-injected instance, so callers usually pass only the two
 * navigation callbacks.
 */
@Composable
fun ChangePasswordScreen(
    viewModel: ChangePasswordViewModel = koinInject(),
    onPasswordChanged: () -> Unit,
    onBackPressed: () -> Unit
) {

    // Each emission of uiState triggers recomposition, and every branch below reads this same
    // snapshot.
    val changePasswordState by viewModel.uiState
        .collectAsState()

    when {
        // Success is recognised by non-null Unit data, and the dialog is composed on every
        // recomposition while that holds. Its dismiss goes straight to onPasswordChanged without
        // resetting uiState.
        changePasswordState.getSuccessDataOrNull<Unit>() != null -> {
            AlertDialog(
                title = "Success",
                message = "Password changed successfully",
                status = DialogStatus.SUCCESS,
                onDismiss = onPasswordChanged
            )
        }
    }
    // Any failure state yields a throwable here and keeps the dialog composed. Dismissing it calls
    // setUninitialized, which is the only place in this screen that moves uiState away from a
    // failure.
    when (val throwable = changePasswordState.getFailureThrowableOrNull()) {
        null -> {}
        else -> {
            ThrowableErrorDialog(
                throwable = throwable,
                onDismiss = {
                    viewModel.uiState.setUninitialized()
                }
            )
        }
    }

    // Back is taken and ignored while the request is loading, so the screen cannot be left while a
    // change is in flight.
    BackHandler {
        // This guard covers only the system back action. The toolbar's back arrow in
        // ChangePasswordView receives onBackPressed directly, with no loading check.
        if (!changePasswordState.hasLoading()) onBackPressed()
    }
    // The confirmation value is forwarded to submit as well, even though the view has already
    // checked that it matches.
    ChangePasswordView(
        changePasswordState = changePasswordState,
        onChangePassword = { oldPass, newPass, confirmPass ->
            viewModel.submit(
                oldPassword = oldPass,
                newPassword = newPass,
                confirmNewPassword = confirmPass
            )
        },
        onBackPressed = onBackPressed
    )
}

/**
 * Field text lives in remember, not rememberSaveable. It survives recomposition but is lost when
 * the composable leaves composition or the activity is recreated.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordView(
    changePasswordState: ViewState<*>,
    onChangePassword: (String, String, String) -> Unit,
    onBackPressed: () -> Unit
) {
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // A null value means no error. A non-null value is shown only once submitted is true.
    var oldError by remember { mutableStateOf<String?>(null) }
    var newError by remember { mutableStateOf<String?>(null) }
    var confirmError by remember { mutableStateOf<String?>(null) }
    // This stays false until the first button press, so untouched empty fields are not flagged.
    // After that it is never reset.
    var submitted by remember { mutableStateOf(false) }

    // The toolbar and the LazyColumn's nestedScroll share this behavior, so scrolling the list
    // collapses the toolbar until it exits.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The container is transparent so the background drawn by mainBackground shows through behind
    // the content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar("Change Password", true, onBackPressed, scrollBehavior)
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        ProgressOverlay(
            visible = changePasswordState.hasLoading(),
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 16.dp)
            ) {
                item {
                    // Typing non-blank text clears this field's error at once. Clearing the field
                    // again does not restore the error until the next button press.
                    PasswordTextField(
                        password = oldPassword,
                        onPasswordChange = {
                            oldPassword = it
                            if (it.isNotBlank()) oldError = null
                        },
                        isError = submitted && oldError != null,
                        errorMessage = oldError,
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Enter old Password"
                    )
                }

                item {
                    PasswordTextField(
                        password = newPassword,
                        onPasswordChange = {
                            newPassword = it
                            if (it.isNotBlank()) newError = null
                        },
                        isError = submitted && newError != null,
                        errorMessage = newError,
                        modifier = Modifier
                            .fillMaxWidth(),
                        placeholder = "Enter new Password"
                    )
                }

                item {
                    PasswordTextField(
                        password = confirmPassword,
                        onPasswordChange = {
                            confirmPassword = it
                            if (it.isNotBlank()) confirmError = null
                        },
                        isError = submitted && confirmError != null,
                        errorMessage = confirmError,
                        modifier = Modifier
                            .fillMaxWidth(),
                        placeholder = "Confirm new Password"
                    )
                }

                item {
                    Spacer(
                        modifier = Modifier.height(24.dp)
                    )
                    GradientButton(
                        text = "Change Password",
                        onClick = {
                            // Marks every empty field and submits only when all are filled and the new ones match
                            var valid = true
                            submitted = true
                            if (oldPassword.isBlank()) {
                                // Each blank check runs independently, so a single press can mark
                                // all three fields at once.
                                oldError = "Old password is required"
                                valid = false
                            }
                            if (newPassword.isBlank()) {
                                newError = "New password is required"
                                valid = false
                            }
                            if (confirmPassword.isBlank()) {
                                confirmError = "Please confirm your new password"
                                valid = false
                            }
                            if (!newPassword.isBlank() && !confirmPassword.isBlank() && newPassword != confirmPassword) {
                                // This runs after the blank checks and only when both new fields
                                // are non-blank. For example, new "abc" and confirm "abd" pass the
                                // blank checks, then set this message and block submission.
                                confirmError = "Passwords do not match"
                                valid = false
                            }
                            if (valid) {
                                // Submission happens only when every check passed. For example,
                                // blank old, new "x" and confirm "x" sets only oldError, and
                                // nothing is sent.
                                onChangePassword(oldPassword, newPassword, confirmPassword)
                            }
                        }
                    )
                }

                item {
                    // This leaves 100dp of empty space after the button at the end of the list.
                    Spacer(modifier = Modifier.height(100.dp))
                }
            }
        }
    }

}
