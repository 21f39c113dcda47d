/*
 * Records a user's plain-text feedback as a log entry: data returns the message, and timestamp
 * returns createdAt, which is the current time unless supplied.
 */
package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

@Serializable
@SerialName("DocumentUserFeedback")
data class DocumentUserFeedback(
    val message: String,
    val createdAt: Instant = Clock.System.now(),
): ObvaLixLogEntry<String>() {
    override val data: String
        get() = message

    override val timestamp: Instant
        get() = createdAt
}
