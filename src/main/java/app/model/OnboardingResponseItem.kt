/*
 * Serializable pair of a question id and one response string.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class OnboardingResponseItem(
    val questionId: String,
    val response: String
)
