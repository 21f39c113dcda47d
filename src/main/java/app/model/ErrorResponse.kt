/*
 * Serializable error payload whose single field is a message string.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.ErrorResponse")
data class ErrorResponse(
    val message: String
)
