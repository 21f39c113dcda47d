/*
 * Holds the email and password sent to the server for an email login.
 */
package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.LoginRequest")
data class LoginRequest(
    val email: String,
    val password: String
)
