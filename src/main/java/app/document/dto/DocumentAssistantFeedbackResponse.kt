package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The serial name identifies this subclass when encoded as a ObvaLixLogEntry;
 * renaming it changes the output.
 */
@Serializable
@SerialName("DocumentAssistantFeedbackResponse")
data class DocumentAssistantFeedbackResponse(
    val message: GeneratedDocumentResponse,
    val createdAt: Instant = Clock.System.now(),
): ObvaLixLogEntry<GeneratedDocumentResponse>() {

    override val data: GeneratedDocumentResponse
        get() = message

    override val timestamp: Instant
        get() = createdAt

}
