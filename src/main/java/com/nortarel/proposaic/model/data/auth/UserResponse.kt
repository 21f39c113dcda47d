package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The signed-in account as GET /account answers it.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.UserResponse")
data class UserResponse(
    val id: String,
    val email: String,
    val firstName: String,
    val lastName: String,
    val isVerified: Boolean,
    val hasProfile: Boolean
)
