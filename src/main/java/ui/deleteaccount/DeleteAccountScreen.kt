/*
 * Shows the delete-account screen and asks the user to retype their account email before deletion
 * is allowed. DeleteAccountScreen collects deleteState and userState from the view model, shows a
 * success or error dialog from deleteState, and passes both states down to DeleteAccountView.
 * DeleteAccountView keeps the typed email, the error text and a submitted flag in local Compose
 * state. It calls onDeleteAccount only after the typed email passes all three checks. Each dialog
 * resets deleteState when dismissed, and the success dialog then calls onAccountDeleted.
 */
package ui.deleteaccount

import util.isValidEmail
import com.nortarel.proposaic.model.data.auth.UserResponse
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
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.setUninitialized
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay
import ui.common.views.EmailTextField
import org.koin.compose.koinInject
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground

@Composable
fun DeleteAccountScreen(
    viewModel: DeleteAccountViewModel = koinInject(),
    onAccountDeleted: () -> Unit,
    onBackPressed: () -> Unit
) {
    val deleteState by viewModel.deleteState.collectAsState()
    val userState by viewModel.userState.collectAsState()

    deleteState.getSuccessDataOrNull()?.let {
        AlertDialog(
            title = "Account Deleted",
            message = "Your account has been successfully deleted. All your data will be permanently removed from our servers.",
            status = DialogStatus.INFO,
            confirmText = "Close"
        ) {
            // Resetting deleteState comes before the navigation callback so that the success
            // dialog is not shown again on the next recomposition.
            viewModel.deleteState.setUninitialized()
            onAccountDeleted()
        }
    }

    deleteState.getFailureThrowableOrNull()?.let {
        ErrorDialog(
            error = it,
            message = "We couldn't delete your account at this time. Please try again later or contact support if the problem persists."
        ) {
            // Resetting here leaves the user on the screen, so they can submit again.
            viewModel.deleteState.setUninitialized()
        }
    }

    // Back navigation is blocked while the deletion is in progress
    BackHandler { if (!hasLoading(deleteState)) onBackPressed() }

    // The lambda hands the checked email to the view model, so DeleteAccountView never sees the
    // view model itself.
    DeleteAccountView(
        userState,
        deleteState,
        { email -> viewModel.deleteAccount(email) },
        onBackPressed
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeleteAccountView(
    userState: ViewState<UserResponse>,
    deleteState: ViewState<Unit>,
    onDeleteAccount: (String) -> Unit,
    onBackPressed: () -> Unit
) {
    // These values are kept with remember, so they survive recomposition but start fresh each time
    // the view enters composition.
    var email by remember { mutableStateOf("") }
    var emailError by remember { mutableStateOf<String?>(null) }
    var submitted by remember { mutableStateOf(false) }
    val userEmail = if (userState is ViewState.Success) userState.data.email else ""
    // The nestedScroll connection on the LazyColumn below drives this behavior, so scrolling the
    // list collapses the toolbar.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar("Delete Account", true, onBackPressed, scrollBehavior)
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        ProgressOverlay(
            hasLoading(deleteState) || hasLoading(userState),
            Modifier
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
                // Reusing the lambdas stored in the object avoids building new item content on
                // each recomposition.
                item(content = DeleteAccountSingletons.confirmationText)
                item {
                    EmailTextField(
                        email,
                        { value ->
                            email = value
                            // Clear the error as soon as a valid address is typed
                            if (value.isNotBlank() && isValidEmail(value)) {
                                // Only a valid address clears the error, so a mismatch error also
                                // disappears as soon as any valid but different address is typed.
                                emailError = null
                            }
                        },
                        submitted,
                        emailError,
                        Modifier.fillMaxWidth()
                    )
                }
                item {
                    Spacer(Modifier.height(24.dp))
                    GradientButton("Delete Account", Modifier.fillMaxWidth()) {
                        // The flag is set before validation and passed to EmailTextField, so it
                        // stays true even when a check fails.
                        submitted = true
                        when {
                            email.isBlank() -> emailError = "Email is required"
                            !isValidEmail(email) -> emailError = "Enter a valid email address"
                            email != userEmail -> emailError = "Email doesn't match your account email"
                            else -> onDeleteAccount(email)
                        }
                    }
                }
                item(content = DeleteAccountSingletons.spacer)
            }
        }
    }
}
