package app.document.dto

import kotlinx.serialization.Serializable

/**
 * The document the assistant wrote, carried by the assistant entries of the log.
 */
@Serializable
data class GeneratedDocumentResponse(
    val title: String,
    val content: String
)
