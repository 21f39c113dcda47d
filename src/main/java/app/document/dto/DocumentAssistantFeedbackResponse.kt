package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import o7.a_2
import o7.w_2

/**
 * The serial name identifies this subclass when encoded as a ObvaLixLogEntry;
 * renaming it changes the output.
 */
@Serializable
@SerialName("DocumentAssistantFeedbackResponse")
data class DocumentAssistantFeedbackResponse(
    val message: GeneratedDocumentResponse,
    val createdAt: w_2 = a_2.a(),
): ObvaLixLogEntry<GeneratedDocumentResponse>() {

    override val data: GeneratedDocumentResponse
        get() = message

    override val timestamp: w_2
        get() = createdAt

}
