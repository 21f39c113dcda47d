package com.nortarel.proposaic.model.data.password

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * token comes from the reset-password link the server mails.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.password.ConfirmPasswordResetRequest")
data class ConfirmPasswordResetRequest(
    val token: String,
    val newPassword: String
)
