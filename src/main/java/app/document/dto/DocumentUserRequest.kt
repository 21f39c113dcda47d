package app.document.dto

import kotlin.time.ExperimentalTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import o7.a_2
import o7.w_2

/**
 * Same shape as DocumentUserFeedback; only the serial name tells the two apart when decoded.
 */
@Serializable
@SerialName("DocumentUserRequest")
data class DocumentUserRequest @OptIn(ExperimentalTime::class) constructor(
    val message: String,
    val createdAt: w_2 = a_2.a(),
): ObvaLixLogEntry<String>() {
    override val data: String
        get() = message
    override val timestamp: w_2
        get() = createdAt
}
