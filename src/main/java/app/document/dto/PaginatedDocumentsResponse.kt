package app.document.dto

import app.serialization.TimestampSerializer
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * One page of documents (page counts from 1), with the generations left today and when they
 * reset.
 */
@Serializable
data class PaginatedDocumentsResponse<T>(
    val items: List<T>,
    val page: Int,
    val totalPages: Int,
    val totalCount: Long,
    val remainingGenerationsToday: Int,
    @Serializable(with = TimestampSerializer::class)
    val nextResetTimestamp: Instant,
)
