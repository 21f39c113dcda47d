/*
 * Wraps a generated document reply as a log entry: data returns the message, and timestamp returns
 * createdAt, which is the construction time unless given.
 */
package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

@Serializable
@SerialName("DocumentAssistantResponse")
data class DocumentAssistantResponse(
    val message: GeneratedDocumentResponse,
    val createdAt: Instant = Clock.System.now(),
): ObvaLixLogEntry<GeneratedDocumentResponse>() {

    override val data: GeneratedDocumentResponse
        get() = message

    override val timestamp: Instant
        get() = createdAt

}
