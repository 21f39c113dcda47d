/*
 * Serializable payload reporting, through one boolean, whether onboarding has been completed.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.OnboardingCompletionResponse")
data class OnboardingCompletionResponse(
    val completed: Boolean
)
