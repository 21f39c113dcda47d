/*
 * Defines the sealed base type for document log entries, each holding a payload of type T and a
 * timestamp.
 */
package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Instant

@Serializable
@SerialName("com.nortarel.proposaic.model.data.obvalix.ObvaLixLogEntry")
sealed class ObvaLixLogEntry<T> {
    abstract val data: T
    abstract val timestamp: Instant
}
