/*
 * Kotlinx serialization encodes each constant by its name, since none carries @SerialName.
 */
package app.document.dto

import kotlinx.serialization.Serializable

/**
 * The kinds of document the server writes; the label is what the app shows.
 */
@Serializable
enum class DocumentType(val label: String) {
    COVER_LETTER("Cover Letter"),
    PROPOSAL("Proposal"),
}
