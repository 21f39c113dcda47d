/*
 * Hosts the app's navigation. AppRoot collects theme, auth, readiness, user and onboarding state
 * and works out the screen that belongs at the bottom of the back stack. It then builds a NavHost
 * with one destination per AppScreen. A first LaunchedEffect, keyed on that root and the current
 * entry, clears the stack and navigates to the root when the current screen no longer fits the
 * sign-in state. A second effect opens Generate for text shared into the app. Screens never hold
 * the controller; they get callbacks such as toRoot, openDocument and back, which all drive the
 * one NavHostController.
 */
package ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navDeepLink
import androidx.navigation.toRoute
import app.dorvedex.AddDorveDexScreen
import app.dorvedex.EditDorveDexScreen
import app.dorvedex.ProfessionalProfilesScreen
import app.model.DocumentType
import app.navigation.AppNavigationViewModel
import app.navigation.AppScreen
import app.onboarding.OnboardingScreen
import app.paywall.PaywallScreen
import app.questionnaire.UserQuestionnaireScreen
import app.resetpassword.ResetPasswordConfirmationScreen
import app.resetpassword.ResetPasswordScreen
import app.state.ViewState
import app.state.getSuccessDataOrNull
import app.subscriptionsuccess.SubscriptionSuccessScreen
import app.ui.register.RegisterScreen
import app.ui.settings.SettingsScreen
import app.ui.theme.AppTheme
import app.ui.theme.ThemeController
import changepassword.ChangePasswordScreen
import emailverification.EmailVerificationScreen
import emailverification.prompt.EmailVerificationPromptScreen
import obvalix.detail.ObvaLixDetailScreen
import obvalix.generate.GenerateObvaLixScreen
import org.koin.compose.koinInject
import textdocument.TextDocumentScreen
import ui.account.AccountScreen
import ui.archiveddocuments.ArchivedDocumentsScreen
import ui.deleteaccount.DeleteAccountScreen
import ui.home.HomeScreen
import ui.login.LoginScreen
import kotlin.reflect.KClass

/** The screens that can stand alone at the bottom of the back stack. */
private val rootScreens: List<KClass<out AppScreen>> = listOf(
    AppScreen.Onboarding::class, AppScreen.Login::class, AppScreen.EmailVerificationPrompt::class,
    AppScreen.UserQuestionnaire::class, AppScreen.Home::class,
)

/** The screens only a signed-out user stays on. */
private val signedOutScreens: List<KClass<out AppScreen>> = listOf(
    AppScreen.Onboarding::class, AppScreen.Login::class, AppScreen.Register::class, AppScreen.ResetPassword::class,
    AppScreen.ResetPasswordConfirmation::class,
)

/** The screens both a signed-out and a signed-in user may stay on. */
private val sharedScreens: List<KClass<out AppScreen>> = listOf(
    AppScreen.EmailVerification::class, AppScreen.TextDocument::class,
    // Shows its success dialog first and leaves through onAccountDeleted.
    AppScreen.DeleteAccount::class,
)

/**
 * The app's theme around a type-safe NavHost. The root screen follows the sign-in state, onboarding and
 * email verification: when it changes, the back stack is cleared and the new root shown.
 */
@Composable
fun AppRoot(
    sharedText: String?,
    epochMs: Long,
    navController: NavHostController,
    navigationViewModel: AppNavigationViewModel = koinInject(),
) {
    val themeMode by ThemeController.modeFlow.collectAsState()
    // Each collected flow recomposes AppRoot when it emits, which works out root again and
    // restarts the first effect whenever root changes.
    val authStatus by navigationViewModel.authStatusFlow.collectAsState()
    val navigationReady by navigationViewModel.navigationReady.collectAsState()
    val userData by navigationViewModel.userData.collectAsState()
    val onboardingState by navigationViewModel.onboardingState.collectAsState()

    val signedIn = authStatus.isAuthenticated
    // Null unless userData is in its success state.
    val user = userData.getSuccessDataOrNull()
    // Null while what decides it is still loading.
    val root: AppScreen? = when {
        // A signed-out user sees Onboarding until navigationReady is true, then Login; the user
        // and onboarding checks below apply only when signed in.
        !signedIn -> if (navigationReady) AppScreen.Login else AppScreen.Onboarding
        // Signed in with the user still loading keeps root null, so nothing moves yet; a failed
        // user fetch skips the verification check and falls through to onboarding.
        user == null && userData !is ViewState.Failed -> null
        // An unverified user is held on the prompt before onboarding state is looked at at all.
        user != null && !user.isVerified -> AppScreen.EmailVerificationPrompt
        // A success value of true means onboarding is done and the user goes Home; false or null
        // means the questionnaire.
        onboardingState is ViewState.Success -> if (onboardingState.getSuccessDataOrNull() == true) AppScreen.Home else AppScreen.UserQuestionnaire
        // A failed onboarding lookup does not block the user; root becomes Home, while an
        // onboarding state that is still loading leaves root null.
        onboardingState is ViewState.Failed -> AppScreen.Home
        else -> null
    }
    val backStackEntry by navController.currentBackStackEntryAsState()

    // Reruns both when root changes and when the user moves to another entry, so a screen reached
    // by a button or deep link is also checked against the current root.
    LaunchedEffect(root, backStackEntry) {
        // With no back stack entry yet there is no destination to compare with root.
        val current = backStackEntry?.destination ?: return@LaunchedEffect
        // Root unknown or already showing: nothing to do, which keeps this effect from navigating
        // in a loop.
        if (root == null || current.hasRoute(root::class)) return@LaunchedEffect
        val onSignedOutScreen = signedOutScreens.any { current.hasRoute(it) }
        val onSharedScreen = sharedScreens.any { current.hasRoute(it) }
        // Leave in three cases. The first is any root screen other than the wanted one, e.g. Login
        // once signed in needs Home. The second is signed out on a screen outside the signed-out
        // and shared lists, e.g. Settings after logout. The third is signed in on a signed-out
        // screen, e.g. Register. Screens such as Settings stay put while signed in.
        val leave = rootScreens.any { current.hasRoute(it) } ||
            (!signedIn && !onSignedOutScreen && !onSharedScreen) ||
            (signedIn && onSignedOutScreen)
        if (leave) {
            // popUpTo(0) with inclusive pops every entry, so the root becomes the only entry and
            // Back leaves the app instead of reaching a stale screen.
            navController.navigate(root) { popUpTo(0) { inclusive = true } }
        }
    }

    // Shared text opens Generate once the user is at Home; each share is handled once.
    var handledShare by rememberSaveable { mutableLongStateOf(0L) }
    // Keyed on epochMs so a new share reruns it, and on root so a share that arrives before Home
    // is reached opens once root becomes Home.
    LaunchedEffect(epochMs, root) {
        // Example: a share stamped 1000 opens Generate once and handledShare becomes 1000; a rerun
        // with epochMs still 1000, even after the activity is recreated, does nothing.
        if (sharedText != null && epochMs != handledShare && root == AppScreen.Home) {
            handledShare = epochMs
            navController.navigate(AppScreen.GenerateObvaLix(jobDescription = sharedText))
        }
    }

    // Clears the stack to the current root, falling back to Login while root is still null.
    val toRoot: () -> Unit = { navController.navigate(root ?: AppScreen.Login) { popUpTo(0) { inclusive = true } } }
    // ObvaLixDetail's route carries no id, so setCurrentDocument is called before navigating.
    val openDocument: (String) -> Unit = { id ->
        navigationViewModel.setCurrentDocument(id)
        navController.navigate(AppScreen.ObvaLixDetail)
    }
    // The route carries the enum's name as a String; the TextDocument destination turns it back
    // with valueOf.
    val openText: (DocumentType) -> Unit = { navController.navigate(AppScreen.TextDocument(it.name)) }
    val back: () -> Unit = { navController.popBackStack() }

    AppTheme(themeMode) {
        NavHost(
            navController = navController,
            // Chosen once: a new start destination would make a new graph and drop the back stack
            // (a deep link's screen with it); later root changes go through the effect above.
            startDestination = remember { root ?: if (signedIn) AppScreen.Home else AppScreen.Login },
        ) {
            composable<AppScreen.Onboarding> {
                OnboardingScreen(onFinish = navigationViewModel::markNavigationReady)
            }
            composable<AppScreen.Login> {
                // onLoginSuccess does nothing because Login is a root screen: once authStatus
                // turns authenticated, root changes and the first effect navigates away.
                LoginScreen(
                    onLoginSuccess = {},
                    onForgotPasswordClicked = { navController.navigate(AppScreen.ResetPassword) },
                    onRegisterClicked = { navController.navigate(AppScreen.Register) },
                    onPrivacyPolicy = { openText(DocumentType.PRIVACY_POLICY) },
                    onTermsAndConditions = { openText(DocumentType.TERMS_AND_CONDITIONS) },
                )
            }
            composable<AppScreen.Register> {
                // Registration success needs no navigation here; when the user is signed in,
                // Register counts as a signed-out screen and the first effect leaves it.
                RegisterScreen(
                    onPrivacyPolicy = { openText(DocumentType.PRIVACY_POLICY) },
                    onTermsAndConditions = { openText(DocumentType.TERMS_AND_CONDITIONS) },
                    onRegistrationSuccess = {},
                    onBackPressed = back,
                )
            }
            composable<AppScreen.ResetPassword> { ResetPasswordScreen(onBackPressed = back) }
            // Reached from a password reset link whose token query parameter fills the route's
            // token; success and back both clear to root, since this may be the only entry.
            composable<AppScreen.ResetPasswordConfirmation>(
                deepLinks = listOf(navDeepLink { uriPattern = "proposaic://reset-password?token={token}" }),
            ) { entry ->
                ResetPasswordConfirmationScreen(
                    passwordResetToken = entry.toRoute<AppScreen.ResetPasswordConfirmation>().token,
                    onResetConfirmationSuccess = toRoot,
                    onBackPressed = toRoot,
                )
            }
            // No callbacks: this screen is left only when root changes, e.g. once the user's
            // isVerified turns true.
            composable<AppScreen.EmailVerificationPrompt> { EmailVerificationPromptScreen() }
            composable<AppScreen.EmailVerification>(
                deepLinks = listOf(navDeepLink { uriPattern = "proposaic://verify-email?token={token}" }),
            ) { entry ->
                EmailVerificationScreen(
                    verificationToken = entry.toRoute<AppScreen.EmailVerification>().token,
                    onBackPressed = { if (navController.previousBackStackEntry == null) toRoot() else back() },
                )
            }
            composable<AppScreen.UserQuestionnaire> {
                // Left through a root change: once onboardingState reports true, root becomes Home
                // and the first effect replaces this screen.
                UserQuestionnaireScreen(onComplete = navigationViewModel::completeOnboarding)
            }
            composable<AppScreen.Home> {
                HomeScreen(
                    onSubscribe = { navController.navigate(AppScreen.Paywall) },
                    onSettings = { navController.navigate(AppScreen.Settings) },
                    onAccount = { navController.navigate(AppScreen.Account) },
                    onGenerate = { navController.navigate(AppScreen.GenerateObvaLix()) },
                    onDocumentSelected = { openDocument(it.id) },
                )
            }
            // Home and the success screen open it with no argument; the share effect passes the
            // shared text as jobDescription.
            composable<AppScreen.GenerateObvaLix> { entry ->
                GenerateObvaLixScreen(
                    jobDescription = entry.toRoute<AppScreen.GenerateObvaLix>().jobDescription,
                    onGenerated = { document ->
                        navController.popBackStack()
                        openDocument(document.id)
                    },
                    onBackPressed = back,
                )
            }
            composable<AppScreen.ObvaLixDetail> { ObvaLixDetailScreen(onBackPressed = back) }
            composable<AppScreen.ArchivedDocuments> {
                ArchivedDocumentsScreen(onObvaLixSelected = { openDocument(it.id) }, onBackPressed = back)
            }
            composable<AppScreen.Settings> {
                SettingsScreen(
                    onSubscribeToPro = { navController.navigate(AppScreen.Paywall) },
                    onTextDocumentClick = openText,
                    onArchivedDocumentsClick = { navController.navigate(AppScreen.ArchivedDocuments) },
                    onBackPressed = back,
                )
            }
            composable<AppScreen.TextDocument> { entry ->
                TextDocumentScreen(
                    textDocumentType = DocumentType.valueOf(entry.toRoute<AppScreen.TextDocument>().type),
                    onBackPressed = back,
                )
            }
            composable<AppScreen.Account> {
                AccountScreen(
                    onNavigateToProfiles = { navController.navigate(AppScreen.ProfessionalProfiles) },
                    onChangePassword = { navController.navigate(AppScreen.ChangePassword) },
                    onDeleteAccount = { navController.navigate(AppScreen.DeleteAccount) },
                    onBackPressed = back,
                )
            }
            composable<AppScreen.ChangePassword> { ChangePasswordScreen(onPasswordChanged = back, onBackPressed = back) }
            // Deletion clears the whole stack to root rather than popping back to Account.
            composable<AppScreen.DeleteAccount> { DeleteAccountScreen(onAccountDeleted = toRoot, onBackPressed = back) }
            composable<AppScreen.Paywall> {
                PaywallScreen(
                    onTerms = { openText(DocumentType.TERMS_AND_CONDITIONS) },
                    onPrivacy = { openText(DocumentType.PRIVACY_POLICY) },
                    onDismiss = {
                        // A purchase that went through leaves the paywall for the success screen.
                        if (navigationViewModel.subscriptionStatus.value.getSuccessDataOrNull()?.isPro() == true) {
                            // Popping Paywall inclusive removes it, so Back from the success
                            // screen returns to whatever opened the paywall.
                            navController.navigate(AppScreen.SubscriptionSuccess) { popUpTo<AppScreen.Paywall> { inclusive = true } }
                        } else {
                            back()
                        }
                    },
                )
            }
            composable<AppScreen.SubscriptionSuccess> {
                SubscriptionSuccessScreen(
                    onCreateDorveDex = { navController.navigate(AppScreen.AddDorveDex) },
                    onGenerateProposal = { navController.navigate(AppScreen.GenerateObvaLix()) },
                    onBackPressed = back,
                )
            }
            composable<AppScreen.ProfessionalProfiles> {
                ProfessionalProfilesScreen(
                    onProfileClicked = { navController.navigate(AppScreen.EditDorveDex(it.id)) },
                    onAddProfileClicked = { navController.navigate(AppScreen.AddDorveDex) },
                    onBackPressed = back,
                )
            }
            composable<AppScreen.AddDorveDex> { AddDorveDexScreen(onSaveSuccess = back, onBackPressed = back) }
            // Save and delete both just pop back to the screen that opened the editor.
            composable<AppScreen.EditDorveDex> { entry ->
                EditDorveDexScreen(
                    profileId = entry.toRoute<AppScreen.EditDorveDex>().profileId,
                    onSaveSuccess = back,
                    onDeleteSuccess = back,
                    onBackPressed = back,
                )
            }
        }
    }
}
