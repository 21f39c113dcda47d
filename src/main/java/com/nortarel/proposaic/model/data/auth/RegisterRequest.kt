/*
 * Carries the four sign-up fields the register call sends. The property names become the
 * serialized keys.
 */
package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.RegisterRequest")
data class RegisterRequest(
    val firstName: String,
    val lastName: String,
    val email: String,
    val password: String
)
