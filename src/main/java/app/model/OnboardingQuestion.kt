package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a single onboarding question.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.OnboardingQuestion")
data class OnboardingQuestion(
    val _id: String,
    val questionId: String,
    val questionText: String,
    val questionType: QuestionType,
    val options: List<QuestionOption> = emptyList(),
    val isRequired: Boolean = true,
    val dependsOn: QuestionDependency? = null,
    val nextQuestionId: String? = null,
    val nextQuestionMapping: Map<String, String> = emptyMap()
)
