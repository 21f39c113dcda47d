/*
 * Lists the four ways an onboarding question is answered.
 */
package app.model

import kotlinx.serialization.Serializable

/**
 * How an onboarding question is answered.
 */
@Serializable
enum class QuestionType {
    SINGLE_SELECT,
    MULTI_SELECT,
    TEXT_INPUT,
    NUMERIC_INPUT,
}
