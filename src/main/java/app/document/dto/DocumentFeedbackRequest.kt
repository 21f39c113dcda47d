/*
 * Pairs a document id with a message; unlike the sibling classes, it has no timestamp.
 */
package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.app.model.data.obvalix.DocumentFeedbackRequest")
data class DocumentFeedbackRequest(
    val documentId: String,
    val message: String
)
