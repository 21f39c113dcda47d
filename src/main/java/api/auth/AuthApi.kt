/*
 * Declares the server's account calls as suspend functions. login, register and googleSignIn each
 * return a LoginResponse, getAccount returns a UserResponse, and the rest return nothing. Every
 * request body parameter is nullable.
 */
package api.auth

import com.nortarel.proposaic.model.data.auth.ChangePasswordRequest
import com.nortarel.proposaic.model.data.auth.GoogleSignInRequest
import com.nortarel.proposaic.model.data.auth.LoginRequest
import com.nortarel.proposaic.model.data.auth.LoginResponse
import com.nortarel.proposaic.model.data.auth.RegisterRequest
import com.nortarel.proposaic.model.data.auth.UpdateAccountRequest
import com.nortarel.proposaic.model.data.auth.UserResponse
import com.nortarel.proposaic.model.data.password.ConfirmPasswordResetRequest
import com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest

interface AuthApi {
    suspend fun changePassword(body: ChangePasswordRequest?)

    /**
     * The token is passed as a plain string, not wrapped in a request body.
     */
    suspend fun confirmEmail(token: String)

    suspend fun getAccount(): UserResponse

    suspend fun resendEmailVerification()

    suspend fun confirmPasswordReset(body: ConfirmPasswordResetRequest?)

    suspend fun register(body: RegisterRequest?): LoginResponse

    suspend fun googleSignIn(body: GoogleSignInRequest?): LoginResponse

    suspend fun requestPasswordReset(body: RequestPasswordResetRequest?)

    suspend fun updateAccount(body: UpdateAccountRequest?)

    suspend fun login(body: LoginRequest?): LoginResponse
}
