/*
 * Holds one stored document record with its id, type, title, change log, creation and modification
 * times, and an archive flag.
 */
package app.document.dto

import app.serialization.TimestampSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.Instant

/**
 * The id is read and written under the key _id, both timestamps go through TimestampSerializer,
 * and input that omits isArchived decodes as false.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.obvalix.ObvaLix")
data class ObvaLix(
    @SerialName("_id")
    val id: String,
    val type: DocumentType,
    val title: String,
    val log: List<ObvaLixLogEntry<*>>,
    @Serializable(with = TimestampSerializer::class)
    val createdAt: Instant,
    @Serializable(with = TimestampSerializer::class)
    val lastModifiedAt: Instant,
    val isArchived: Boolean = false,
)
