package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The session the server opens on login, registration or Google sign-in.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.LoginResponse")
data class LoginResponse(
    val accessToken: String
)
