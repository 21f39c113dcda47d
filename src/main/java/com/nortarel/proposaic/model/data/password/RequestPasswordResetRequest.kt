/*
 * Carries only the email address of the account whose password is to be reset.
 */
package com.nortarel.proposaic.model.data.password

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest")
data class RequestPasswordResetRequest(
    val email: String
)
