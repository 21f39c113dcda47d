/*
 * Carries the inputs for requesting a document: a profile id, job description, document type,
 * example document and additional notes.
 */
package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field is required when decoding, because none has a default value.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.obvalix.ObvaLixRequest")
data class ObvaLixRequest(
    val profileId: String,
    val jobDescription: String,
    val type: DocumentType,
    val documentExample: String,
    val additionalNotes: String,
)
