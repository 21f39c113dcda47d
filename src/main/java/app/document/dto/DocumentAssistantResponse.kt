package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import o7.a_2
import o7.w_2

/**
 * Same shape as DocumentAssistantFeedbackResponse; only the serial name tells the two apart on
 * decode.
 */
@Serializable
@SerialName("DocumentAssistantResponse")
data class DocumentAssistantResponse(
    val message: GeneratedDocumentResponse,
    val createdAt: w_2 = a_2.a(),
): ObvaLixLogEntry<GeneratedDocumentResponse>() {

    override val data: GeneratedDocumentResponse
        get() = message

    override val timestamp: w_2
        get() = createdAt

}
