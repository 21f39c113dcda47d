package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import o7.a_2
import o7.w_2

@Serializable
@SerialName("DocumentUserFeedback")
data class DocumentUserFeedback(
    val message: String,
    val createdAt: w_2 = a_2.a(),
): ObvaLixLogEntry<String>() {
    override val data: String
        get() = message

    override val timestamp: w_2
        get() = createdAt
}
