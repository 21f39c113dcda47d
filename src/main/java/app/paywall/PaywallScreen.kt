/*
 * Draws a subscription paywall and wires it to a view model. PaywallScreen collects four state
 * flows from the view model, works out the offering, the selected plan and the trial flag, and
 * shows error dialogs and a progress overlay. PaywallView is stateless: it lays out the pitch, the
 * benefits, the two plan options and the links, and passes every tap back through callbacks.
 * SubscriptionOptionItem and BenefitItem are the repeated rows inside it. A plan is selected only
 * through the view model, so the UI redraws from the collected flow and holds no selection of its
 * own.
 */
package app.paywall

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.SubscriptionOffering
import proposaic.composeapp.generated.resources.Res
import app.resources.checkIcon
import app.resources.closeIcon
import app.resources.proIcon
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.setUninitialized
import app.ui.theme.horizontalGradientBackground
import app.ui.theme.mainBackground
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import ui.common.views.GradientButton
import ui.common.views.MainBackgroundProgressOverlay

/**
 * Stateless layout, so every value comes from the caller and every tap goes back through a
 * callback. Selection is shown only by comparing selectedPlan with each option, so an option's
 * look changes only after the caller feeds a new plan back in.
 */
@Composable
fun PaywallView(
    offering: SubscriptionOffering?,
    selectedPlan: SubscriptionPlan,
    hasTrial: Boolean,
    onSelectPlan: (SubscriptionPlan) -> Unit,
    onContinue: () -> Unit,
    onRestore: () -> Unit,
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Fallback prices shown while no offering is available
    val monthlyPrice = offering?.monthlyPrice ?: "21,99 RON/mo"
    val yearlyPrice = offering?.yearlyPrice ?: "209,99 RON/yr"

    // The close icon is the Box's last child, so it draws over the scrolling Column and stays
    // pinned to the corner while the content scrolls beneath it.
    Box(
        Modifier.fillMaxSize().mainBackground()
    ) {
        // The whole page scrolls, so short screens can still reach the buttons and links at the
        // bottom.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The top spacer is the status bar inset plus 30dp, so the image never sits under the
            // status bar.
            Spacer(Modifier.statusBarsPadding().height(30.dp))
        Image(
            painter = painterResource(Res.drawable.proIcon),
            "Proposaic Pro",
            modifier = Modifier.size(288.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text("Unlock Proposaic Pro", fontSize = 26.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 36.sp, color = MaterialTheme.colorScheme.onBackground)

        Spacer(Modifier.height(12.dp))
        Text(
            "Unlimited, AI‑tailored proposals and cover letters that win more jobs.",
            textAlign = TextAlign.Center,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            modifier = Modifier.padding(horizontal = 40.dp),
            color = MaterialTheme.colorScheme.onBackground
        )

        Spacer(Modifier.height(24.dp))

        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 50.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            BenefitItem("Unlimited AI‑generated proposals and cover letters")
            BenefitItem("Instant revisions using your feedback")
            BenefitItem("Unlimited professional profiles for every niche")
            BenefitItem("Priority support with fast response times")
        }

        Spacer(Modifier.height(40.dp))

        // Each option's onClick only reports the plan upward. The highlight moves when
        // selectedPlan comes back changed.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
                SubscriptionOptionItem(
                    title = "Monthly",
                    price = monthlyPrice,
                    selected = selectedPlan == SubscriptionPlan.MONTHLY,
                    onClick = { onSelectPlan(SubscriptionPlan.MONTHLY) }
                )

                SubscriptionOptionItem(
                    title = "Yearly",
                    price = yearlyPrice,
                    selected = selectedPlan == SubscriptionPlan.YEARLY,
                    onClick = { onSelectPlan(SubscriptionPlan.YEARLY) }
                )
        }

        Spacer(Modifier.height(12.dp))

        // Shows the trial wording only when the caller says the selected plan has a trial, so
        // switching plans can switch this line.
        Text(
            text = if (hasTrial) "No-risk 7-day trial, cancel anytime." else "Join today, cancel anytime.",
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onBackground,
        )

        Spacer(Modifier.height(18.dp))
        // Continue takes no plan argument. The purchase relies on whatever plan the caller already
        // holds as selected.
        GradientButton(
            text = "Continue",
            onClick = onContinue,
            fontSize = 24.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
        )

        Spacer(Modifier.height(24.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            Text("Restore", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, fontWeight = FontWeight.Normal, modifier = Modifier.clickable(onClick = onRestore))
            Text("Terms", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, fontWeight = FontWeight.Normal, modifier = Modifier.clickable(onClick = onTerms))
            Text("Privacy", color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp, fontWeight = FontWeight.Normal, modifier = Modifier.clickable(onClick = onPrivacy))
        }

        // The navigation bar inset is added to the 40dp gap, so the links stay clear of the
        // gesture bar.
        Spacer(Modifier.navigationBarsPadding().height(40.dp))
    }
        // The order of modifiers matters here. Alignment and insets come first and the padding
        // comes before size and clickable, so the tappable area is just the 24dp icon, 20dp in
        // from the edges.
        Image(
            painter = painterResource(Res.drawable.closeIcon),
            "Close",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(20.dp)
                .size(24.dp)
                .clickable { onDismiss() }
        )
    }
}

/**
 * One pill-shaped plan row. A filled gradient means selected, and an outline means not selected.
 */
@Composable
fun SubscriptionOptionItem(
    title: String,
    price: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The 100dp radius is larger than half the row height (20 + 32 + 20 = 72dp, half is 36dp), so
    // the corners clamp into fully round ends.
    val shape = RoundedCornerShape(100.dp)
    val baseModifier = Modifier
        .fillMaxWidth()
        .clip(shape)
    // The clip comes before the background, so the gradient follows the pill shape. The unselected
    // border is drawn with the same shape to match.
    val optionModifier = if (selected) {
        baseModifier.horizontalGradientBackground()
    } else {
        baseModifier.border(2.dp, MaterialTheme.colorScheme.outlineVariant, shape)
    }

    // selectable sits outside the inner padding, so the whole pill, padding included, responds to
    // taps. The RadioButton role tells accessibility services this is one choice among several.
    Row(
        optionModifier
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The ring uses the same colour as the text, so it contrasts with the gradient when
        // selected and matches the muted outline when not.
        Box(
            Modifier
                .size(32.dp)
                .clip(CircleShape)
                .border(
                    3.dp,
                    if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outlineVariant,
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            // The check mark is drawn only for the selected row, and the unselected ring is left
            // empty.
            if (selected) {
                Image(
                    painter = painterResource(Res.drawable.checkIcon),
                    null,
                    Modifier.size(18.dp),
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary)
                )
            }
        }
        Spacer(Modifier.width(16.dp))
        // The weight lets the title take the leftover width, which pushes the price to the right
        // edge.
        Text(
            title,
            modifier = Modifier.weight(1f),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outlineVariant
        )
        Text(
            price,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            color = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.outlineVariant
        )
    }
}

/**
 * One benefit line: a check icon, then text that wraps within the remaining width.
 */
@Composable
fun BenefitItem(text: String) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The icon is decorative, so it has no content description and screen readers read only
        // the text.
        Image(painter = painterResource(Res.drawable.checkIcon), null, Modifier.size(24.dp))
        Spacer(Modifier.width(10.dp))
        Text(text, Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Normal, color = MaterialTheme.colorScheme.onBackground)
    }
}

/**
 * The view model is resolved through Koin by default, and a test or preview can pass its own
 * instead.
 */
@Composable
fun PaywallScreen(
    viewModel: PaywallViewModel = koinInject(),
    onTerms: () -> Unit,
    onPrivacy: () -> Unit,
    onDismiss: () -> Unit,
) {
    val pricesState by viewModel.pricesState.collectAsState()
    val purchaseState by viewModel.purchaseState.collectAsState()
    val restoreState by viewModel.restoreState.collectAsState()
    val selectedOptionFlow by viewModel.selectedOptionFlow.collectAsState()

    // The offering is null until the prices state holds success data. In that case PaywallView
    // falls back to its built-in price strings.
    val offering = pricesState.getSuccessDataOrNull()
    val selectedPlan = selectedOptionFlow
    // The when has no else, so each plan needs its own branch. The == true comparison turns a
    // missing offering into false, so with no prices loaded the trial text reads "Join today".
    val hasTrial = when (selectedPlan) {
        SubscriptionPlan.MONTHLY -> offering?.monthlyHasTrial == true
        SubscriptionPlan.YEARLY -> offering?.yearlyHasTrial == true
    }

    // The effect is keyed on both states, so it runs again whenever either one changes. A success
    // from either purchase or restore closes the paywall through onDismiss.
    LaunchedEffect(purchaseState, restoreState) {
        if (purchaseState is ViewState.Success || restoreState is ViewState.Success) {
            onDismiss()
        }
    }

    // A pricing failure closes the whole paywall when the dialog is dismissed, because without
    // offerings there is nothing to buy.
    pricesState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "Unable to load subscription options. Please try again later.",
            onDismiss = onDismiss,
        )
    }

    // Purchase and restore failures reset their own state instead of closing. The dialog
    // disappears and the user stays on the paywall to try again.
    purchaseState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "Purchase failed. Please try again.",
            onDismiss = { viewModel.purchaseState.setUninitialized() },
        )
    }

    // The message is chosen by a substring match on the error text. For example, a message
    // containing "No active subscriptions" gets the specific wording, while a null message or any
    // other text gets the generic one.
    restoreState.getFailureThrowableOrNull()?.let { throwable ->
        val restoreMessage = if (throwable.message?.contains("No active subscriptions") == true) {
            "No active subscriptions found to restore."
        } else {
            "Restore failed. Please try again."
        }
        ErrorDialog(
            throwable = throwable,
            message = restoreMessage,
            onDismiss = { viewModel.restoreState.setUninitialized() },
        )
    }

    // The overlay visibility comes from hasLoading over all three states, so a prices load, a
    // purchase or a restore can each show it.
    MainBackgroundProgressOverlay(
        visible = hasLoading(pricesState, purchaseState, restoreState),
    ) {
        // The view model's methods are passed as references, so selecting, purchasing and
        // restoring all go straight to the view model. Terms, privacy and dismiss go to the
        // caller.
        PaywallView(
            offering = offering,
            selectedPlan = selectedPlan,
            hasTrial = hasTrial,
            onSelectPlan = viewModel::selectOption,
            onContinue = viewModel::purchase,
            onRestore = viewModel::restore,
            onTerms = onTerms,
            onPrivacy = onPrivacy,
            onDismiss = onDismiss,
        )
    }
}
