package com.nortarel.proposaic.model.data.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * idToken is the Google ID token of the signed-in account.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.auth.GoogleSignInRequest")
data class GoogleSignInRequest(
    val idToken: String
)
