/*
 * Renders the account details screen. AccountScreen reads the user state and the resend-email
 * state from an injected view model and shows a dialog for each failure and for a successful
 * resend. It then hands those states and the navigation callbacks to AccountView. AccountView
 * stacks a collapsing toolbar over a progress overlay and builds the action list only once the
 * user state yields success data. Each resend dialog is composed only while its state yields a
 * throwable or data, so its dismiss handler resets resendEmailState through setUninitialized to
 * take it off screen.
 */
package ui.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import proposaic.composeapp.generated.resources.Res
import app.resources.accountDeleteIcon
import app.resources.accountLogoutIcon
import app.resources.accountPasswordIcon
import app.resources.arrowRightIcon
import app.resources.dorveDexIcon
import app.resources.emailIcon
import app.state.DialogStatus
import app.state.ViewState
import app.state.setUninitialized
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.AlertDialog
import app.state.ErrorDialog
import com.nortarel.proposaic.model.data.auth.UserResponse
import ui.backhandler.BackHandler
import app.ui.theme.mainBackground
import app.ui.theme.bottomSheetBackground
import ui.common.views.CollapsingToolbar
import ui.common.views.ProgressOverlay

/**
 * Stateful entry point. The viewModel parameter defaults to koinInject, so callers that pass only
 * the navigation callbacks get the DI-provided instance, and callers can also pass one of their
 * own.
 */
@Composable
fun AccountScreen(
    viewModel: AccountViewModel = koinInject(),
    onNavigateToProfiles: () -> Unit,
    onChangePassword: () -> Unit,
    onDeleteAccount: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Back presses are always intercepted and sent to the same onBackPressed used by the toolbar
    // button and the user-load error dialog.
    BackHandler(enabled = true, onBack = onBackPressed)

    // Each emission of either flow recomposes the screen, so the dialogs and AccountView read the
    // same pair of states.
    val userState by viewModel.userState.collectAsState()
    val resendEmailState by viewModel.resendEmailState.collectAsState()

    // Without user data the list below is never built, so dismissing this dialog leaves the screen
    // instead of resetting the state.
    userState.getFailureThrowableOrNull()
        ?.let { ErrorDialog(throwable = it, message = "We couldn't load your account information. Please try again later.") { onBackPressed() } }

    // A failed resend does not block the screen: dismissing resets only resendEmailState and
    // leaves the user on the account page.
    resendEmailState.getFailureThrowableOrNull()
        ?.let { ErrorDialog(throwable = it, message = "We couldn't send the verification email at this time. Please try again later.") { viewModel.resendEmailState.setUninitialized() } }

    // The success payload is Unit, so only its presence matters and the let body ignores it.
    resendEmailState.getSuccessDataOrNull()?.let {
        AlertDialog(
            title = "Email Sent",
            message = "Verification email has been sent successfully. Please check your inbox and follow the instructions.",
            status = DialogStatus.SUCCESS,
            onDismiss = { viewModel.resendEmailState.setUninitialized() })
    }

    // AccountView takes plain ViewState values and callbacks and collects no flows itself, so it
    // can be composed with fixed states.
    AccountView(
        userState = userState,
        resendEmailState = resendEmailState,
        onResendVerificationEmail = viewModel::resendVerificationEmail,
        onNavigateToProfiles = onNavigateToProfiles,
        onLogout = viewModel::logOut,
        onChangePassword = onChangePassword,
        onDeleteAccount = onDeleteAccount,
        onBackPressed = onBackPressed
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AccountView(
    userState: ViewState<UserResponse>,
    resendEmailState: ViewState<Unit>,
    onResendVerificationEmail: () -> Unit,
    onNavigateToProfiles: () -> Unit,
    onLogout: () -> Unit,
    onChangePassword: () -> Unit,
    onDeleteAccount: () -> Unit,
    onBackPressed: () -> Unit
) {
    // exitUntilCollapsed shrinks the toolbar as the list scrolls up and expands it again only when
    // the list is back at its top. The remembered state keeps the collapse amount across
    // recompositions.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through behind both the
    // toolbar and the content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Account Details",
                showBackButton = true,
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior
            )
        },
        containerColor = Color.Transparent
    ) { paddingValues ->
        val isLoading = hasLoading(userState, resendEmailState)

        // Only the top inset from the Scaffold is applied, so the content runs to the bottom edge.
        // The overlay's isLoading comes from both states together, so a resend in progress also
        // covers the list.
        ProgressOverlay(
            isLoading = isLoading,
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground(),
        ) {
            // While the user state is loading or has failed, the overlay has no content. The list
            // appears only for success data.
            userState
                .getSuccessDataOrNull()
                ?.let { userResponse ->
                    LazyColumn(
                        Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollBehavior.nestedScrollConnection)
                            .padding(horizontal = 24.dp)
                    ) {
                        item {
                            Spacer(modifier = Modifier.height(48.dp))
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The first and last names are joined with a single space. If
                                // either one is empty, a stray leading or trailing space is
                                // rendered.
                                Text(
                                    text = "${userResponse.firstName} ${userResponse.lastName}",
                                    color = MaterialTheme.colorScheme.onSurface,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = userResponse.email,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Spacer(modifier = Modifier.height(38.dp))
                        }

                        // Only unverified users are offered to resend the verification email
                        if (!userResponse.isVerified) {
                            // This item carries its own 12dp spacer, so hiding it for verified
                            // users also removes its gap.
                            item {
                                AccountMenuItem(
                                    icon = painterResource(Res.drawable.emailIcon),
                                    title = "Verify Email",
                                    onClick = onResendVerificationEmail
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                        }

                        item {
                            AccountMenuItem(
                                icon = painterResource(Res.drawable.dorveDexIcon),
                                title = "Professional Profile",
                                onClick = onNavigateToProfiles
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                        }

                        // The row count depends on two flags. A verified user without a profile
                        // sees three rows: Professional Profile, Delete Account and Log Out. An
                        // unverified user with a profile sees all five.
                        if (userResponse.hasProfile) {
                            item {
                                AccountMenuItem(
                                    icon = painterResource(Res.drawable.accountPasswordIcon),
                                    title = "Change Password",
                                    onClick = onChangePassword
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                        }

                        item {
                            AccountMenuItem(
                                icon = painterResource(Res.drawable.accountDeleteIcon),
                                title = "Delete Account",
                                onClick = onDeleteAccount
                            )
                            // The 38dp gap, larger than the 12dp between the other rows, sets Log
                            // Out apart from the rows above it.
                            Spacer(modifier = Modifier.height(38.dp))
                        }

                        item {
                            AccountMenuItem(
                                icon = painterResource(Res.drawable.accountLogoutIcon),
                                title = "Log Out",
                                onClick = onLogout
                            )
                            // Since the bottom inset is not applied, this 78dp spacer keeps Log
                            // Out clear of the screen's bottom edge when the list is scrolled to
                            // its end.
                            Spacer(modifier = Modifier.height(78.dp))
                        }
                    }
                }
        }
    }
}

/**
 * A pill-shaped, full-width row with a leading icon, a title and a trailing arrow. The whole row
 * is the click target.
 */
@Composable
fun AccountMenuItem(
    icon: androidx.compose.ui.graphics.painter.Painter,
    title: String,
    onClick: () -> Unit
) {
    // A 100dp radius is larger than half the row's height, so the corners clamp into fully rounded
    // pill ends.
    val shape = RoundedCornerShape(100.dp)
    // Modifier order matters here. Clipping first confines both the ripple and the background to
    // the pill. Padding comes after clickable, so the padded area around the content still reacts
    // to taps.
    Row(
        modifier = Modifier
            .clip(shape)
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .fillMaxWidth()
            .padding(horizontal = 26.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both images pass a null contentDescription, leaving the title text as the row's only
        // label.
        Image(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(28.dp)
        )
        // weight(1f) lets the title take all the leftover width, which pushes the arrow to the
        // trailing edge whatever the title's length.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Image(
            painter = painterResource(Res.drawable.arrowRightIcon),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}
