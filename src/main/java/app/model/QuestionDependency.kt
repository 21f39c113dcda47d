/*
 * Serializable condition that names a question id and the value expected for it.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class QuestionDependency(
    val questionId: String,
    val expectedValue: String
)
