/*
 * Serializable wrapper for a questions list; with no default, decoding requires that field.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.OnboardingQuestionsResponse")
data class OnboardingQuestionsResponse(
    val questions: List<OnboardingQuestion>
)
