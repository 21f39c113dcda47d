/*
 * Holds the settings screen's theme mode and sort order as state flows seeded from local storage,
 * and exposes the subscription status with NotSubscribed as its initial value. The setters first
 * push the new value to storage or the theme controller, then update the backing flow so
 * collectors see it. Each exposed flow stays active while collected and for five seconds after the
 * last collector leaves. Sending feedback builds a technical footer and hands it to the navigator
 * as the e-mail body.
 */
package app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.AppTheme
import app.model.SortOrder
import build.AppBuildInfo
import storage.LocalStorage
import platform.AppNavigator
import device.DeviceInfo
import subscription.SubscriptionService
import subscription.SubscriptionStatus
import app.ui.theme.ThemeController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class FeedbackViewModel(
    private val subscriptionService: SubscriptionService,
    private val localStorage: LocalStorage,
): ViewModel() {

    private val mode = MutableStateFlow(localStorage.getThemeMode())
    val modeState = mode.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), localStorage.getThemeMode())
    val subscriptionState = subscriptionService.subscriptionStatus.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        SubscriptionStatus.NotSubscribed
    )
    /**
     * A null from storage means no order was saved yet, so DATE_DESCENDING is used both here and
     * as the stateIn initial value.
     */
    private val sortOrder = MutableStateFlow(localStorage.getSortOrder() ?: SortOrder.DATE_DESCENDING)
    val sortOrderState = sortOrder.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        localStorage.getSortOrder() ?: SortOrder.DATE_DESCENDING
    )

    // Device and app details appended to the body of feedback e-mails.
    fun buildSupportInfo(): String {
        val userId = SubscriptionService.appUserId()
        val os = DeviceInfo.osName()
        val osVersion = DeviceInfo.osVersion()

        // trimMargin drops the blank first and last lines and strips each line up to its '|', so
        // the result starts with two empty lines before the dashed separator.
        return """
            |
            |
            |------------------
            |Technical information:
            |OS: $os
            |OS Version: $osVersion
            |App Version: ${AppBuildInfo.versionName()} (${AppBuildInfo.versionCode()})
            |User App ID: $userId
        """.trimMargin()
    }

    fun sendFeedback() {
        val supportEmail = "contact@samplecompany.example"
        val subject = "Sampleapp Feedback"
        val body = buildSupportInfo()

        // The body is only the technical footer, so the user's own message goes into the blank
        // lines above it.
        AppNavigator.sendEmail(
            to = supportEmail,
            subject = subject,
            body = body
        )
    }

    fun setSortOrder(order: SortOrder) {
        // Saved before publishing, so a view model created later and seeded from storage shows the
        // same order.
        localStorage.saveSortOrder(order)
        sortOrder.value = order
    }

    fun setMode(mode: AppTheme) {
        ThemeController.setThemeMode(mode)
        this.mode.value = mode
    }

}
