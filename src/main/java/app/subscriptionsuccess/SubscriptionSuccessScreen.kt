/*
 * Shows a confirmation screen with an illustration, a heading, four fixed benefit rows, one action
 * button and a close icon. SubscriptionSuccessScreen collects profilesState from the injected view
 * model and wraps the content in a progress overlay while that state is loading. It then passes
 * the state and callbacks to the stateless SubscriptionSuccessView. The view picks the button's
 * label and click action from whether the profile list is empty. System back and the close icon
 * both call the same onBackPressed callback.
 */
package app.subscriptionsuccess

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ui.backhandler.BackHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.closeIcon
import app.resources.illustrationSubscribed
import app.resources.tickIcon
import app.state.ViewState
import app.state.getSuccessDataOrNull
import app.state.isLoading
import app.ui.theme.mainBackground
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import org.koin.compose.koinInject
import ui.common.views.GradientButton
import ui.common.views.MainBackgroundProgressOverlay

/**
 * Draws one tick-plus-text row. Each row gets the same 54dp side padding, so the ticks line up in
 * one column under each other.
 */
@Composable
fun BenefitItem(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 54.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Tick icon drawn with its original colors
        Image(
            painter = painterResource(Res.drawable.tickIcon),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )
        // The 10dp start padding is the only gap between icon and text; long text wraps within the
        // width left in the row.
        Text(
            text = text,
            modifier = Modifier.padding(start = 10.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp
        )
    }
}

@Composable
fun SubscriptionSuccessScreen(
    onCreateDorveDex: () -> Unit,
    onGenerateProposal: () -> Unit,
    onBackPressed: () -> Unit,
    viewModel: SubscriptionSuccessViewModel = koinInject(),
) {
    // Enabled is hard-coded to true, so system back is always intercepted here and routed to the
    // callback the close icon also uses.
    BackHandler(enabled = true, onBack = onBackPressed)

    // Get user profiles state to determine button text
    val profilesState by viewModel.profilesState.collectAsState()

    // The overlay flag comes from the same collected state the view reads, so overlay and button
    // choice follow one snapshot of the state.
    MainBackgroundProgressOverlay(profilesState.isLoading()) {
        // The view gets plain values and lambdas rather than the view model, so it can be composed
        // with any ViewState.
        SubscriptionSuccessView(
            profilesState = profilesState,
            onCreateDorveDex = onCreateDorveDex,
            onGenerateProposal = onGenerateProposal,
            onBackPressed = onBackPressed
        )
    }
}

@Composable
fun SubscriptionSuccessView(
    profilesState: ViewState<List<Any>>,
    onCreateDorveDex: () -> Unit,
    onGenerateProposal: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // Always render content
    val profiles = profilesState.getSuccessDataOrNull() ?: emptyList()
    // When getSuccessDataOrNull gives null, the elvis falls back to an empty list, which counts as
    // no profiles here.
    val hasNoProfiles = profiles.isEmpty()
    // For example, a success list of zero items gives "Create your Profile", while a list of one
    // or more gives the proposal label.
    val buttonText = if (hasNoProfiles) "Create your Profile" else "Create your first Pro proposal"
    // Label and action come from the same hasNoProfiles test, so the button text always matches
    // what a tap does.
    val buttonAction = if (hasNoProfiles) onCreateDorveDex else onGenerateProposal

    // The Box lets the close icon float at the top end above the scrolling column, and
    // systemBarsPadding keeps both out from under the system bars.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .mainBackground()
            .systemBarsPadding()
    ) {
        // Vertical scrolling keeps the 280dp illustration, text and button reachable on short
        // screens.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(modifier = Modifier.height(40.dp))

            //Image section
            Image(
                painter = painterResource(Res.drawable.illustrationSubscribed),
                contentDescription = "Subscription Success",
                modifier = Modifier.size(280.dp)
            )

            Spacer(modifier = Modifier.height(22.dp))

            Text(
                modifier = Modifier
                    .padding(horizontal = 40.dp),
                text = "Welcome to Proposaic Pro",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 36.sp
            )

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                modifier = Modifier
                    .padding(horizontal = 40.dp),
                text = "Great choice! Your Pro features are now active:",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )

            Spacer(modifier = Modifier.height(22.dp))

            // Points
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                BenefitItem("Unlimited AI\u2011crafted proposals and cover letters")
                BenefitItem("Instant revisions with your feedback")
                BenefitItem("Unlimited professional profiles")
                BenefitItem("Priority support with fast response times")
            }

            Spacer(modifier = Modifier.height(22.dp))

            GradientButton(
                text = buttonText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                fontSize = 16.sp,
                onClick = buttonAction
            )

            // The 100dp trailing spacer leaves empty room below the button when the column is
            // scrolled to its end.
            Spacer(modifier = Modifier.height(100.dp))
        }

        // Close button overlay
        Image(
            painter = painterResource(Res.drawable.closeIcon),
            contentDescription = "Close",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(32.dp)
                .size(24.dp)
                .clickable {
                    // The close icon does not close the screen itself; it only calls
                    // onBackPressed, so the caller decides where navigation goes.
                    onBackPressed()
                }
        )
    }
}
