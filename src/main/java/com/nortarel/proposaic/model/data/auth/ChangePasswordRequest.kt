/*
 * Carries the current and the new password for a password change. The confirmation field is not
 * part of it.
 */
package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.ChangePasswordRequest")
data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)
