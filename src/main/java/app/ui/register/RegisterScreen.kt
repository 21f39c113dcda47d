/*
 * Builds the sign-up screen by wiring a Koin-injected RegisterViewModel to a stateless-looking
 * form. RegisterScreen observes the view model's registerState and reacts to it: it navigates on
 * success, shows an error dialog on failure and blocks back handling while loading. RegisterView
 * keeps the four field values and their error texts in local Compose state and validates them only
 * when Sign Up is pressed. Only input that passes every check reaches viewModel.register through
 * the onRegisterClick callback, and the resulting state flows back down to drive the progress
 * overlay.
 */
package app.ui.register

import androidx.compose.foundation.layout.Spacer
import org.koin.compose.koinInject
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.hasLoading
import app.state.isSuccess
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import util.isValidEmail
import androidx.compose.ui.unit.dp
import ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import ui.common.views.CollapsingToolbar
import ui.common.views.EmailTextField
import ui.common.views.GradientButton
import ui.common.views.PasswordTextField
import ui.common.views.ProgressOverlay
import ui.common.views.RoundedTextField
import ui.common.views.LegalDisclaimerTextView

/**
 * Connects the view model to RegisterView and turns registerState changes into navigation, an
 * error dialog and back-press handling; the callbacks are supplied by the caller.
 */
@Composable
fun RegisterScreen(
    viewModel: RegisterViewModel = koinInject<RegisterViewModel>(),
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions : () -> Unit,
    onRegistrationSuccess: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Each new state emitted by the view model recomposes this screen, so every branch below
    // re-evaluates against the latest value.
    val registerState by viewModel.registerState.collectAsState()

    // Keyed on the state value, so the effect restarts once per distinct state and
    // onRegistrationSuccess fires on the transition into success, not on every recomposition.
    LaunchedEffect(registerState) {
        if (registerState.isSuccess()) {
            onRegistrationSuccess()
        }
    }

    // The dialog appears only while getFailureThrowableOrNull returns a throwable, and dismissing
    // it calls setUninitialized on the state flow.
    registerState.getFailureThrowableOrNull()?.let {
        ErrorDialog(
            error = it,
            message = "We couldn't complete your registration. Please check your information and try again. Make sure you're using a valid email address that hasn't been registered before.",
            onDismiss = {
                viewModel.registerState.setUninitialized()
            }
        )
    }
    // While a request is loading, this handler is disabled and does not route system back presses
    // to onBackPressed.
    BackHandler(enabled = !registerState.hasLoading(), onBack = onBackPressed)
    // The lambda only forwards the four already-validated strings to viewModel.register, in the
    // same order RegisterView passes them.
    RegisterView(
        registerState = registerState,
        onRegisterClick = { firstName, lastName, email, password ->
            viewModel.register(
                firstName = firstName,
                lastName = lastName,
                email = email,
                password = password
            )
        },
        onPrivacyPolicy = onPrivacyPolicy,
        onTermsAndConditions = onTermsAndConditions,
        onBackPressed = onBackPressed
    )
}

/**
 * Holds all form input locally and reads registerState only to show the loading overlay. The OptIn
 * is needed for the Material 3 top app bar scroll APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterView(
    registerState: ViewState<*>,
    onRegisterClick: (String, String, String, String) -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // Field values start empty and are plain remembered state owned by this composable, not by the
    // view model.
    var firstName by remember {
        mutableStateOf("")
    }
    var lastName by remember {
        mutableStateOf("")
    }
    var email by remember {
        mutableStateOf("")
    }
    var password by remember {
        mutableStateOf("")
    }
    // A null error means the field currently passes its check; a non-null string is both the error
    // flag and the message shown.
    var firstNameError by remember {
        mutableStateOf<String?>(null)
    }
    var lastNameError by remember {
        mutableStateOf<String?>(null)
    }
    var emailError by remember {
        mutableStateOf<String?>(null)
    }
    var passwordError by remember {
        mutableStateOf<String?>(null)
    }
    // Stays false until the first Sign Up press, so untouched fields show no errors; every isError
    // below is ANDed with it.
    var submitted by remember {
        mutableStateOf(false)
    }
    // exitUntilCollapsed makes the toolbar shrink as the list scrolls up and expand again only
    // once the list is scrolled back to its top.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Join Proposaic 🚀",
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior,
                showBackButton = true,
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->

        ProgressOverlay(
            isLoading = registerState.hasLoading(),
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            // The nestedScroll connection feeds this list's scroll deltas to scrollBehavior, which
            // is what collapses the toolbar.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection)
                    .padding(start = 24.dp, end = 24.dp, top = 48.dp, bottom = 16.dp)
            ) {
                // Typing any non-blank text clears the error at once, e.g. after a failed submit,
                // entering "A" sets firstNameError to null; clearing the field again does not
                // restore the error until the next press.
                item {
                    RoundedTextField(
                        value = firstName,
                        onValueChange = {
                            firstName = it
                            if (it.isNotBlank()) firstNameError = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Enter your First name",
                        leadingIcon = {
                            Icon(imageVector = Icons.Default.Person, contentDescription = null)
                        },
                        isError = submitted && firstNameError != null,
                        errorMessage = firstNameError
                    )
                }
                item {
                    RoundedTextField(
                        value = lastName,
                        onValueChange = {
                            lastName = it
                            if (it.isNotBlank()) lastNameError = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = "Enter your Last name",
                        leadingIcon = {
                            Icon(imageVector = Icons.Default.Person, contentDescription = null)
                        },
                        isError = submitted && lastNameError != null,
                        errorMessage = lastNameError
                    )
                }
                // Unlike the name fields, a non-blank but invalid address keeps its error while
                // the user is still typing.
                item {
                    EmailTextField(
                        value = email,
                        onValueChange = {
                            email = it
                            // The email error is only cleared once the address is valid
                            if (it.isNotBlank() && isValidEmail(it)) emailError = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        isError = submitted && emailError != null,
                        errorMessage = emailError
                    )
                }
                // Only blankness is checked for the password; no length or character rule is
                // applied here.
                item {
                    PasswordTextField(
                        value = password,
                        onValueChange = {
                            password = it
                            if (it.isNotBlank()) passwordError = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        isError = submitted && passwordError != null,
                        errorMessage = passwordError
                    )
                }
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                    // All four checks run without early return, so one press marks every failing
                    // field at once rather than only the first.
                    GradientButton(
                        text = "Sign Up",
                        onClick = {
                            var isValid = true
                            submitted = true
                            if (firstName.isBlank()) {
                                firstNameError = "First name is required"
                                isValid = false
                            }
                            if (lastName.isBlank()) {
                                lastNameError = "Last name is required"
                                isValid = false
                            }
                            if (email.isBlank()) {
                                // Blank and malformed emails are separate branches, so the user
                                // sees "Email is required" for an empty field and the format
                                // message only when isValidEmail rejects non-blank text.
                                emailError = "Email is required"
                                isValid = false
                            } else if (!isValidEmail(email)) {
                                emailError = "Enter a valid email address"
                                isValid = false
                            }
                            if (password.isBlank()) {
                                passwordError = "Password is required"
                                isValid = false
                            }
                            if (isValid) {
                                // Reached only when no check above set isValid to false, which
                                // keeps empty or malformed input from reaching the view model.
                                onRegisterClick(firstName, lastName, email, password)
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // The disclaimer shares the button's list item, so both are always laid out
                    // together beneath the Sign Up button.
                    LegalDisclaimerTextView(
                        onPrivacyPolicy = onPrivacyPolicy,
                        onTermsAndConditions = onTermsAndConditions
                    )
                }
                // The trailing spacer leaves extra room after the disclaimer so it is not flush
                // with the bottom edge when scrolled to the end.
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}
