package app.document.dto

import kotlinx.serialization.Serializable

/**
 * The message sent with a positive or negative feedback on a document.
 */
@Serializable
data class FeedbackMessageRequest(
    val message: String
)
