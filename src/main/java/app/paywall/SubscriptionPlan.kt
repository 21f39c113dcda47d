/*
 * Lists the two subscription billing periods: monthly and yearly.
 */
package app.paywall

enum class SubscriptionPlan {
    MONTHLY,
    YEARLY,
}
