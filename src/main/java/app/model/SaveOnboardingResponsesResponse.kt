/*
 * Serializable result with a success flag, a message and a document type that can be null.
 */
package app.model

import app.document.dto.DocumentType
import kotlinx.serialization.Serializable

@Serializable
data class SaveOnboardingResponsesResponse(
    val success: Boolean,
    val message: String,
    val documentType: DocumentType?
)
