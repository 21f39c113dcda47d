/*
 * Logs a user's request text as an entry whose createdAt defaults to the time of construction; its
 * serial name keeps it apart from the otherwise identical feedback class.
 */
package app.document.dto

import kotlin.time.ExperimentalTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

@Serializable
@SerialName("DocumentUserRequest")
data class DocumentUserRequest @OptIn(ExperimentalTime::class) constructor(
    val message: String,
    val createdAt: Instant = Clock.System.now(),
): ObvaLixLogEntry<String>() {
    override val data: String
        get() = message
    override val timestamp: Instant
        get() = createdAt
}
