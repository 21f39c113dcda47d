package app.model

/**
 * Subscription offering with monthly and yearly prices and their trial flags
 */
data class SubscriptionOffering(
    val monthlyPrice: String,
    val yearlyPrice: String,
    val monthlyHasTrial: Boolean,
    val yearlyHasTrial: Boolean
)
