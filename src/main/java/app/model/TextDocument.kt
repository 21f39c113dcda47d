package app.model

import kotlinx.serialization.Serializable

/**
 * A legal page (terms and conditions or privacy policy) as the server sends it; the text is
 * markdown.
 */
@Serializable
data class TextDocument(
    val title: String,
    val text: String
)
