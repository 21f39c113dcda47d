/*
 * Serializable wrapper that holds a list of question-id and response items.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class SaveOnboardingResponsesRequest(
    val responses: List<OnboardingResponseItem>
)
