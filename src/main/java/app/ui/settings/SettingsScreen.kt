/*
 * Builds the settings screen in Compose: SettingsScreen collects theme, subscription status and
 * sort order from the injected FeedbackViewModel and passes them, with callbacks, to SettingsView,
 * which lays out a collapsing toolbar over a lazy list of rows. Picks in the sort and theme menus
 * go to the view model's setters, and the new values return through its flows, so the screen keeps
 * no copy of them. Navigation rows only call the caller's lambdas, and the feedback row calls the
 * view model directly. Each dropdown's open flag is remembered in SettingsView and passed down to
 * SettingsDropdownItem, which both reads and writes it.
 */
package app.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay
import ui.backhandler.BackHandler
import subscription.SubscriptionStatus
import app.model.SortOrder
import app.model.DocumentType
import app.model.AppTheme
import app.resources.archiveIcon
import app.resources.arrowRightIcon
import app.resources.settingsDropdownIcon
import app.resources.settingsFeedbackIcon
import app.resources.settingsPrivacyIcon
import app.resources.settingsSortIcon
import app.resources.settingsTermsIcon
import app.resources.settingsThemeIcon
import app.ui.theme.horizontalGradientBackground
import app.ui.theme.mainBackground
import app.ui.theme.horizontalGradientBrush
import proposaic.composeapp.generated.resources.Res

/**
 * Connects the view model to SettingsView. Each collected value makes this composable recompose
 * when its flow emits. The theme and sort callbacks only forward the new value, so the shown
 * choice updates after the view model emits it, not when the user taps.
 */
@Composable
fun SettingsScreen(
    viewModel: FeedbackViewModel = koinInject(),
    onSubscribeToPro: () -> Unit,
    onTextDocumentClick: (DocumentType) -> Unit,
    onArchivedDocumentsClick: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // With enabled fixed to true, the system back gesture is always intercepted while this screen
    // is composed. It goes to the same onBackPressed that the toolbar's back button uses.
    BackHandler(enabled = true, onBack = onBackPressed)

    // collectAsState is called with no initial value, which the library allows only on a
    // StateFlow. The first frame therefore already shows the flow's current value.
    val currentTheme by viewModel.modeState.collectAsState()
    val subscriptionStatus by viewModel.subscriptionState.collectAsState()
    val currentSortingOrder by viewModel.sortOrderState.collectAsState()

    // The view model is passed as well as the collected values because the feedback row calls
    // sendFeedback on it.
    SettingsView(
        currentTheme = currentTheme,
        subscriptionStatus = subscriptionStatus,
        onThemeChanged = { newTheme -> viewModel.setMode(newTheme) },
        currentSortingOrder = currentSortingOrder,
        onSortingOrderChanged = { newOrder -> viewModel.setSortOrder(newOrder) },
        viewModel = viewModel,
        onSubscribeToPro = onSubscribeToPro,
        onTextDocumentClick = onTextDocumentClick,
        onArchivedDocumentsClick = onArchivedDocumentsClick,
        onBackPressed = onBackPressed,
    )
}

/**
 * The opt-in covers the experimental top app bar scroll behavior API used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsView(
    currentTheme: AppTheme,
    subscriptionStatus: SubscriptionStatus,
    currentSortingOrder: SortOrder,
    viewModel: FeedbackViewModel,
    onThemeChanged: (AppTheme) -> Unit,
    onSortingOrderChanged: (SortOrder) -> Unit,
    onSubscribeToPro: () -> Unit,
    onTextDocumentClick: (DocumentType) -> Unit,
    onArchivedDocumentsClick: () -> Unit,
    onBackPressed: () -> Unit,
) {
    // Each dropdown has its own flag, so opening one leaves the other closed. remember keeps the
    // flags across recompositions, but a fresh composition starts both menus closed.
    val showSortMenu = remember { mutableStateOf(false) }
    val showThemeMenu = remember { mutableStateOf(false) }
    // With exitUntilCollapsed, the toolbar collapses as the list scrolls up and expands again only
    // once the list is back at its top. It works only because the LazyColumn below feeds it scroll
    // deltas through nestedScroll.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // A transparent container lets mainBackground show through behind the toolbar and the list.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar(
                title = "Settings",
                showBackButton = true,
                onBackClick = onBackPressed,
                scrollBehavior = scrollBehavior
            )
        },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        ProgressOverlay(
            visible = false,
            modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxSize()
                    .mainBackground()
        ) {
            // nestedScroll offers each scroll delta to the toolbar before the list consumes it.
            // Without this modifier the toolbar would never collapse.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                contentPadding = PaddingValues(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 48.dp)
            ) {
                // The card is chosen on every recomposition from the collected status. If the
                // subscription state emits a pro status while this screen is open, the subscribe
                // card is replaced by the member card.
                item {
                    if (subscriptionStatus.isPro()) {
                        SubscribedCard()
                    } else {
                        SubscriptionCard(
                            onSubscribeToPro = onSubscribeToPro
                        )
                    }
                    // Each gap lives inside its own item, after the row. Here 32dp separates the
                    // card from the rows, the rows are 12dp apart, and 32dp comes before the
                    // follow-us item.
                    Spacer(modifier = Modifier.height(32.dp))
                }
                item {
                    SettingsMenuItem(
                        icon = painterResource(Res.drawable.archiveIcon),
                        title = "Archived Documents",
                        onClick = onArchivedDocumentsClick,
                        rightIcon = painterResource(Res.drawable.arrowRightIcon)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // Sort and theme use the same generic dropdown row. The row shows the selected
                // option's label as its subtitle and reports a pick through onSelected.
                item {
                    SettingsDropdownItem(
                        icon = painterResource(Res.drawable.settingsSortIcon),
                        title = "Sort Documents",
                        // This list fixes the menu order no matter how SortOrder is declared.
                        // A new SortOrder value will not appear until it is added here.
                        options = listOf(
                            SortOrder.DATE_DESCENDING,
                            SortOrder.DATE_ASCENDING,
                            SortOrder.ALPHABETICAL
                        ),
                        selected = currentSortingOrder,
                        label = { it.label() },
                        expanded = showSortMenu,
                        onSelected = onSortingOrderChanged,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // The menu lists the themes in this order, with names from AppTheme.label at the
                // end of this file.
                item {
                    SettingsDropdownItem(
                        icon = painterResource(Res.drawable.settingsThemeIcon),
                        title = "Theme",
                        options = listOf(AppTheme.LIGHT, AppTheme.DARK, AppTheme.SYSTEM),
                        selected = currentTheme,
                        label = { it.label() },
                        expanded = showThemeMenu,
                        onSelected = onThemeChanged,
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // Privacy and terms share onTextDocumentClick and differ only in the DocumentType
                // they pass.
                item {
                    SettingsMenuItem(
                        icon = painterResource(Res.drawable.settingsPrivacyIcon),
                        title = "Privacy Policy",
                        onClick = { onTextDocumentClick(DocumentType.PRIVACY_POLICY) },
                        rightIcon = painterResource(Res.drawable.arrowRightIcon)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                item {
                    SettingsMenuItem(
                        icon = painterResource(Res.drawable.settingsTermsIcon),
                        title = "Terms & Conditions",
                        onClick = { onTextDocumentClick(DocumentType.TERMS_AND_CONDITIONS) },
                        rightIcon = painterResource(Res.drawable.arrowRightIcon)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // This item's content is a lambda stored on SettingsScreenSingletons rather than
                // an inline block. By the rules of the language, it cannot capture any of
                // SettingsView's parameters.
                item(content = SettingsScreenSingletons.rateAppItemLambda)
                item {
                    // Of all the rows, only this one calls the view model itself instead of a
                    // callback parameter.
                    SettingsMenuItem(
                        icon = painterResource(Res.drawable.settingsFeedbackIcon),
                        title = "Send Feedback",
                        onClick = { viewModel.sendFeedback() },
                        rightIcon = painterResource(Res.drawable.arrowRightIcon)
                    )
                    Spacer(modifier = Modifier.height(32.dp))
                }
                item(content = SettingsScreenSingletons.followUsItemLambda)
            }
        }
    }
}

/**
 * Draws one pill-shaped row. Because clip comes first, both the background and the click ripple
 * take the rounded shape. The 100dp radius is larger than half the row height (24dp icon plus 2 ×
 * 16dp padding = 56dp), so the ends come out fully round. Because clickable comes before padding,
 * the padded area is tappable too.
 */
@Composable
fun SettingsMenuItem(
    icon: Painter,
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
    rightIcon: Painter
) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(100.dp))
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.surface)
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        // weight(1f) gives the title all the width left over after the icons and subtitle. This
        // pushes the subtitle and right icon against the row's end.
        Text(
            text = title,
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        // When subtitle is null, no subtitle Text is emitted at all. Dropdown rows pass the
        // selected option's label here, and plain navigation rows leave it null.
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier.padding(end = 8.dp),
                color = MaterialTheme.colorScheme.tertiary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Image(
            painter = rightIcon,
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * A 48dp circular button. The 12dp padding on each side leaves exactly 24dp for the icon (48 − 2 ×
 * 12), so the icon fills the inner area.
 */
@Composable
fun SocialMediaIcon(
    icon: Painter,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.surface)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * A fixed card with no click handling, shown in place of SubscriptionCard when the status reports
 * pro.
 */
@Composable
fun SubscribedCard() {
    // The clip comes before horizontalGradientBackground, so the background takes the rounded 15.dp shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .horizontalGradientBackground(0.45f)
            .padding(24.dp)
    ) {
        Column {
            Text(
                text = "You are a Proposaic PRO member.",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Enjoy your premium features!",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal
            )
        }
    }
}

/**
 * Uses the same rounded gradient box as SubscribedCard, with 30dp instead of 24dp vertical
 * padding. The card itself is not clickable; only its button calls onSubscribeToPro.
 */
@Composable
fun SubscriptionCard(onSubscribeToPro: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .horizontalGradientBackground(0.45f)
            .padding(horizontal = 24.dp, vertical = 30.dp)
    ) {
        Column {
            Text(
                text = "Unlock More with Proposaic PRO!",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Create Unlimited Proposals & Access Exclusive Features",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
            Spacer(modifier = Modifier.height(20.dp))

            // wrapContentWidth sizes the button to its text rather than stretching it across the
            // card.
            GradientButton(
                text = "Subscribe to PRO",
                modifier = Modifier
                    .wrapContentWidth(),
                fontSize = 14.sp,
                onClick = onSubscribeToPro
            )
        }
    }
}

/** A settings row that opens a menu of [options]; the [selected] one has a gradient marker. */
@Composable
private fun <T> SettingsDropdownItem(
    icon: Painter,
    title: String,
    options: List<T>,
    selected: T,
    label: (T) -> String,
    expanded: MutableState<Boolean>,
    onSelected: (T) -> Unit,
) {
    // The Box is the anchor that DropdownMenu positions itself against. With DpOffset(0, 8), the
    // menu opens 8dp below the row's bounds.
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Tapping the row only sets the flag to true. The menu closes either through
        // onDismissRequest or after an option is picked.
        SettingsMenuItem(
            icon = icon,
            title = title,
            subtitle = label(selected),
            onClick = { expanded.value = true },
            rightIcon = painterResource(Res.drawable.settingsDropdownIcon)
        )

        // A focusable popup receives the back press and outside taps, and both lead to
        // onDismissRequest. Zero tonal elevation keeps the container exactly the surface color,
        // while the 4dp shadow sets it apart from the row beneath. The fixed 200dp width does not
        // depend on label length.
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.width(200.dp),
            offset = DpOffset(0.dp, 8.dp),
            scrollState = rememberScrollState(),
            properties = PopupProperties(focusable = true),
            shape = RoundedCornerShape(10.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 4.dp,
        ) {
            // Picking an item reports it and then closes the menu.
            options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = label(option),
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    },
                    onClick = {
                        onSelected(option)
                        expanded.value = false
                    },
                    modifier = Modifier.padding(vertical = 4.dp),
                    // Round marker: gradient when selected, plain otherwise
                    leadingIcon = {
                        Box(
                            modifier = Modifier
                                .size(24.dp)
                                .let {
                                    // The marker follows selected, which comes back from the
                                    // view model's flow. It changes only once the new choice
                                    // is emitted, not at the moment of the click.
                                    if (selected == option) it.background(
                                        brush = horizontalGradientBrush(),
                                        shape = CircleShape
                                    )
                                    else it.background(
                                        color = MaterialTheme.colorScheme.surfaceVariant,
                                        shape = CircleShape
                                    )
                                }
                        )
                    }
                )
            }
        }
    }
}

/**
 * The when has no else branch, so it compiles only while these three cases cover every AppTheme. A
 * new theme value needs a label here before the build succeeds.
 */
private fun AppTheme.label(): String = when (this) {
    AppTheme.LIGHT -> "Light"
    AppTheme.DARK -> "Dark"
    AppTheme.SYSTEM -> "System"
}
