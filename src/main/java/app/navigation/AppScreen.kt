/*
 * Defines the full set of screen destinations as one sealed hierarchy, each marked serializable so
 * kotlinx.serialization can encode a destination together with its arguments. Objects stand for
 * screens that need no input, while data classes carry the values a screen is opened with.
 */
package app.navigation

import kotlinx.serialization.Serializable

/**
 * Being sealed, every subclass is declared here, so a when over AppScreen can be exhaustive
 * without an else branch.
 */
@Serializable
sealed class AppScreen {
    @Serializable
    data object Onboarding : AppScreen()

    @Serializable
    data object Login : AppScreen()

    @Serializable
    data object ResetPassword : AppScreen()

    /**
     * The token is stored as given; nothing here checks its format.
     */
    @Serializable
    data class ResetPasswordConfirmation(val token: String) : AppScreen()

    @Serializable
    data object Home : AppScreen()

    @Serializable
    data object Register : AppScreen()

    @Serializable
    data object EmailVerificationPrompt : AppScreen()

    @Serializable
    data class EmailVerification(val token: String) : AppScreen()

    @Serializable
    data object Settings : AppScreen()

    @Serializable
    data object ArchivedDocuments : AppScreen()

    @Serializable
    data object ObvaLixDetail : AppScreen()

    @Serializable
    data object Account : AppScreen()

    @Serializable
    data object ChangePassword : AppScreen()

    @Serializable
    data object DeleteAccount : AppScreen()

    @Serializable
    data object Paywall : AppScreen()

    @Serializable
    data object SubscriptionSuccess : AppScreen()

    @Serializable
    data object ProfessionalProfiles : AppScreen()

    @Serializable
    data object AddDorveDex : AppScreen()

    @Serializable
    data class EditDorveDex(val profileId: String) : AppScreen()

    /**
     * Null is the default, so GenerateObvaLix() opens this screen without a job description.
     */
    @Serializable
    data class GenerateObvaLix(val jobDescription: String? = null) : AppScreen()

    /**
     * Type is a plain String, so any value is accepted at this point.
     */
    @Serializable
    data class TextDocument(val type: String) : AppScreen()

    @Serializable
    data object UserQuestionnaire : AppScreen()
}
