/*
 * Builds a Compose login screen in which LoginScreen collects a view model's uiState, calls
 * onLoginSuccess on success, shows an error dialog on failure and passes the state and callbacks
 * into LoginView. LoginView keeps the form's text, per-field error messages and a submitted flag
 * as remembered MutableState. It threads them down through LoginContent, LoginColumn and
 * LoginLazyItems to the field and button composables, which read and write the same instances.
 * Validation runs only when the Login button is pressed, and typing into a field can clear its
 * error but never sets one.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ui.login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.koin.compose.koinInject
import auth.GoogleCredential
import app.state.ErrorDialog
import app.state.setUninitialized
import app.state.getFailureThrowableOrNull
import app.state.isLoading
import app.state.isSuccess
import ui.common.views.CollapsingToolbar
import ui.common.views.EmailTextField
import ui.common.views.ProgressOverlay
import ui.common.views.PasswordTextField
import ui.common.views.GradientButton
import ui.common.views.LegalDisclaimerTextView
import ui.common.views.GoogleSignInButton as SignInWithGoogleButton
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import util.isValidEmail

/**
 * Stateless toward the view model: it only reads loginState for the loading overlay and reports
 * user actions through the lambdas, while all form state lives in the remembered holders below.
 */
@Composable
fun LoginView(
    loginState: LoginState,
    onLoginClick: (String, String) -> Unit,
    onForgotPasswordClick: () -> Unit,
    onRegisterClicked: () -> Unit,
    onSignedInWithGoogle: (GoogleCredential?) -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit
) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    // Starts false so neither field shows error styling before the first Login press; nothing in
    // this file sets it back to false.
    val submitted = remember { mutableStateOf(false) }
    // One scroll behavior instance is shared by the top bar and the LazyColumn's nestedScroll, so
    // scrolling the list is what collapses the toolbar; giving each a separate instance would stop
    // the collapse.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // A transparent container lets the background drawn by mainBackground show through behind the
    // top bar and content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            WelcomeText(scrollBehavior)
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        LoginContent(
            loginState,
            scrollBehavior,
            onForgotPasswordClick,
            onPrivacyPolicy,
            onTermsAndConditions,
            onLoginClick,
            onSignedInWithGoogle,
            onRegisterClicked,
            email,
            emailError,
            submitted,
            password,
            passwordError,
            innerPadding
        )
    }
}

/**
 * Helper Composables
 */

@Composable
private fun WelcomeText(scrollBehavior: TopAppBarScrollBehavior) {
    // The title collapses according to the same scrollBehavior that LoginColumn attaches to the
    // list.
    CollapsingToolbar(
        "Welcome! 👋",
        false,
        scrollBehavior = scrollBehavior
    )
}

@Composable
private fun LoginContent(
    loginState: LoginState,
    scrollBehavior: TopAppBarScrollBehavior,
    onForgotPasswordClick: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit,
    onLoginClick: (String, String) -> Unit,
    onSignedInWithGoogle: (GoogleCredential?) -> Unit,
    onRegisterClicked: () -> Unit,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    submitted: MutableState<Boolean>,
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    innerPadding: PaddingValues
) {
    // The overlay is shown while loginState.isLoading() is true; only the top inner padding is
    // applied, so the sheet starts below the toolbar and runs to the bottom edge.
    ProgressOverlay(
        isLoading = loginState.isLoading(),
        modifier = Modifier
            .padding(top = innerPadding.calculateTopPadding())
            .fillMaxSize()
            .bottomSheetBackground()
    ) {
        LoginColumn(
            scrollBehavior, onForgotPasswordClick, onPrivacyPolicy, onTermsAndConditions,
            onLoginClick, onSignedInWithGoogle, onRegisterClicked, email, emailError,
            submitted, password, passwordError
        )
    }
}

@Composable
private fun LoginColumn(
    scrollBehavior: TopAppBarScrollBehavior,
    onForgotPasswordClick: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit,
    onLoginClick: (String, String) -> Unit,
    onSignedInWithGoogle: (GoogleCredential?) -> Unit,
    onRegisterClicked: () -> Unit,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    submitted: MutableState<Boolean>,
    password: MutableState<String>,
    passwordError: MutableState<String?>
) {
    // Fixed padding of 24dp at the sides, 48dp above and 16dp below frames every item;
    // nestedScroll forwards list scroll deltas to the toolbar.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .padding(
                start = 24.dp,
                top = 48.dp,
                end = 24.dp,
                bottom = 16.dp
            )
    ) {
        LoginLazyItems(
            email, emailError, submitted, password, passwordError, onForgotPasswordClick,
            onPrivacyPolicy, onTermsAndConditions, onLoginClick, onSignedInWithGoogle,
            onRegisterClicked
        )
    }
}

/**
 * A plain LazyListScope extension rather than a composable: it only registers lazy items, and
 * their order here is the order on screen.
 */
private fun LazyListScope.LoginLazyItems(
    email: MutableState<String>,
    emailError: MutableState<String?>,
    submitted: MutableState<Boolean>,
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    onForgotPasswordClick: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit,
    onLoginClick: (String, String) -> Unit,
    onSignedInWithGoogle: (GoogleCredential?) -> Unit,
    onRegisterClicked: () -> Unit
) {
    item { EmailField(email, emailError, submitted) }
    item { PasswordField(password, passwordError, submitted) }
    item { ForgotPasswordLink(onForgotPasswordClick) }
    item { LegalLinks(onPrivacyPolicy, onTermsAndConditions) }
    item { LoginButton(onLoginClick, submitted, email, emailError, password, passwordError) }
    // Fixed gap between the Login button and the Google button, added as its own lazy item.
    item { Spacer(modifier = Modifier.height(24.dp)) }
    item { GoogleSignInButton(onSignedInWithGoogle) }
    item { SignUpRow(onRegisterClicked) }
    item { Spacer(modifier = Modifier.height(16.dp)) }
}

@Composable
private fun EmailField(
    email: MutableState<String>,
    emailError: MutableState<String?>,
    submitted: MutableState<Boolean>
) {
    // isError follows submitted rather than whether emailError is set, so after the first press
    // the field is styled as an error even when no message is set; the text shown comes from
    // emailError.
    EmailTextField(
        value = email.value,
        onValueChange = { onEmailChange(email, emailError, it) },
        isError = submitted.value,
        errorMessage = emailError.value,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Stores every keystroke, but only clears the error once the text is non-blank and passes
 * isValidEmail, so deleting to an empty field keeps an earlier "Email is required" message.
 */
private fun onEmailChange(
    email: MutableState<String>,
    emailError: MutableState<String?>,
    value: String
) {
    email.value = value
    if (!value.isBlank() && isValidEmail(value)) {
        emailError.value = null
    }
}

@Composable
private fun PasswordField(
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    submitted: MutableState<Boolean>
) {
    PasswordTextField(
        value = password.value,
        onValueChange = { onPasswordChange(password, passwordError, it) },
        isError = submitted.value,
        errorMessage = passwordError.value,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Clears the error as soon as the password is non-blank; for example, typing a single space leaves
 * "Password is required" in place.
 */
private fun onPasswordChange(
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    value: String
) {
    password.value = value
    if (!value.isBlank()) {
        passwordError.value = null
    }
}

@Composable
private fun ForgotPasswordLink(onClick: () -> Unit) {
    // Right-aligned by TextAlign.End across the full width; the whole row width is clickable
    // because fillMaxWidth comes before clickable.
    Text(
        text = "Forgot your password?",
        color = MaterialTheme.colorScheme.primary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.End,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 0.dp)
            .clickable { onClick.invoke() }
    )
}

@Composable
private fun LegalLinks(onPrivacyPolicy: () -> Unit, onTermsAndConditions: () -> Unit) {
    // The 36dp spacer sits inside the same lazy item as the disclaimer, so both scroll together.
    Spacer(modifier = Modifier.height(36.dp))
    LegalDisclaimerTextView(onPrivacyPolicy, onTermsAndConditions)
}

@Composable
private fun LoginButton(
    onLoginClick: (String, String) -> Unit,
    submitted: MutableState<Boolean>,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    password: MutableState<String>,
    passwordError: MutableState<String?>
) {
    // The 12dp gap belongs to the Login button's lazy item rather than being a separate item.
    Spacer(modifier = Modifier.height(12.dp))
    GradientButton("Login") {
        validateAndLogin(
            onLoginClick,
            submitted,
            email,
            emailError,
            password,
            passwordError
        )
    }
}

/**
 * Validate and log in
 */
private fun validateAndLogin(
    onLoginClick: (String, String) -> Unit,
    submitted: MutableState<Boolean>,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    password: MutableState<String>,
    passwordError: MutableState<String?>
) {
    // Set before any check so that field error styling appears even when validation fails and
    // onLoginClick is never called.
    submitted.value = true
    var valid = true
    // A blank email gets "Email is required" and skips the format check; only a non-blank value is
    // tested with isValidEmail. A passing email does not clear emailError here, because
    // onEmailChange does that.
    if (email.value.isBlank()) {
        emailError.value = "Email is required"
        valid = false
    } else if (!isValidEmail(email.value)) {
        emailError.value = "Enter a valid email address"
        valid = false
    }
    // Checked independently of the email, so both messages can appear after one press; for
    // example, email "" and password " " set both errors and leave valid false.
    if (password.value.isBlank()) {
        passwordError.value = "Password is required"
        valid = false
    }
    // onLoginClick runs only when every check passed, and receives the raw field values without
    // trimming.
    if (valid) {
        onLoginClick(
            email.value,
            password.value
        )
    }
}

@Composable
private fun GoogleSignInButton(onSignedIn: (GoogleCredential?) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The result callback is handed through unchanged, so a null credential reaches the
        // caller, which decides what to do with it.
        SignInWithGoogleButton(onGoogleSignInResult = onSignedIn)
    }
}

@Composable
private fun SignUpRow(onRegisterClicked: () -> Unit) {
    Spacer(modifier = Modifier.height(24.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Don't have an account? ",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal
        )
        // Only the "Sign Up" text is clickable; the leading sentence is plain text.
        Text(
            text = "Sign Up",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            textDecoration = TextDecoration.Underline,
            modifier = Modifier.clickable(
                onClick = onRegisterClicked
            )
        )
    }
}

/**
 * Defaults to a view model resolved through Koin's koinInject, and the navigation callbacks are
 * supplied by the caller.
 */
@Composable
fun LoginScreen(
    koinViewModel: LoginViewModel = koinInject(),
    onLoginSuccess: () -> Unit,
    onForgotPasswordClicked: () -> Unit,
    onRegisterClicked: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit
) {
    // collectAsState turns uiState into Compose state, so each new value recomposes this screen
    // and everything below it.
    val state = koinViewModel.uiState.collectAsState()
    val loginState = state.value

    // Keyed on loginState, so the effect restarts only when the state value changes; a success
    // value that stays equal calls onLoginSuccess once, not on every recomposition.
    LaunchedEffect(loginState) {
        if (state.value.isSuccess()) {
            onLoginSuccess()
        }
    }

    // The dialog is shown for as long as the state holds a failure throwable; dismissing it resets
    // the state, which makes this branch return null on the next recomposition.
    when (val result = state.value.getFailureThrowableOrNull()) {
        null -> {
            // No error -- do nothing
        }
        else -> {
            // The message text is fixed whatever the throwable is, and the throwable itself is
            // passed along as error.
            ErrorDialog(
                onDismiss = { dismissError(koinViewModel) },
                error = result,
                message = "Unable to sign in. Please check your email and password " +
                        "and try again."
            )
        }
    }

    // The field lambdas are bridged to the view model here, while navigation callbacks pass
    // straight through.
    LoginView(
        loginState = state.value,
        onLoginClick = { email: String, password: String ->
            submitLogin(koinViewModel, email, password)
        },
        onForgotPasswordClick = onForgotPasswordClicked,
        onRegisterClicked = onRegisterClicked,
        onSignedInWithGoogle = { credential: GoogleCredential? ->
            submitGoogleCredential(koinViewModel, credential)
        },
        onPrivacyPolicy = onPrivacyPolicy,
        onTermsAndConditions = onTermsAndConditions
    )
}

/**
 * Called when the error dialog is dismissed. It calls setUninitialized on uiState, so
 * getFailureThrowableOrNull no longer returns the error and the dialog is not shown again.
 */
private fun dismissError(viewModel: LoginViewModel) {
    viewModel.uiState.setUninitialized()
}

private fun submitLogin(
    viewModel: LoginViewModel,
    email: String,
    password: String
) {
    // Runs only after validateAndLogin has accepted both fields; the resulting state change flows
    // back in through uiState.
    viewModel.login(
        email,
        password
    )
}

private fun submitGoogleCredential(
    viewModel: LoginViewModel,
    credential: GoogleCredential?
) {
    // A null credential results in no call at all, so uiState is left as it was.
    credential?.let { viewModel.signInWithGoogle(it) }
}
