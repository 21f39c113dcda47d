package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent by the delete-account flow with isDeleted = true; the email must be the account's.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.UpdateAccountRequest")
data class UpdateAccountRequest(
    val email: String,
    val isDeleted: Boolean
)
