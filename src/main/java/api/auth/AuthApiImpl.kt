/*
 * Sends account and authentication calls to the server at the inherited baseUrl, making one
 * request per method through the shared client. The methods share no state beyond client and
 * baseUrl and need no call order. Each one sets the verb, the path and the content type. Where a
 * body is given, it is attached as is. Most methods send JSON, but confirmEmail sends a
 * form-encoded token. Only register, googleSignIn, login and getAccount read the response,
 * decoding it into LoginResponse or UserResponse; the others return without reading it.
 */
package api.auth

import api.ApiEnvironment
import com.nortarel.proposaic.model.data.auth.ChangePasswordRequest
import com.nortarel.proposaic.model.data.auth.GoogleSignInRequest
import com.nortarel.proposaic.model.data.auth.LoginRequest
import com.nortarel.proposaic.model.data.auth.LoginResponse
import com.nortarel.proposaic.model.data.auth.RegisterRequest
import com.nortarel.proposaic.model.data.auth.UpdateAccountRequest
import com.nortarel.proposaic.model.data.auth.UserResponse
import com.nortarel.proposaic.model.data.password.ConfirmPasswordResetRequest
import com.nortarel.proposaic.model.data.password.RequestPasswordResetRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.formUrlEncode

class AuthApiImpl(client: HttpClient, environment: ApiEnvironment) : ApiBase(client, environment), AuthApi {
    /**
     * The nullable request object is passed to setBody unchanged, and no check is made on it here.
     */
    override suspend fun changePassword(body: ChangePasswordRequest?) {
        client.request {
            method = HttpMethod.Post
            url("$baseUrl/changePassword")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    override suspend fun confirmEmail(token: String) {
        client.request {
            method = HttpMethod.Post
            url("$baseUrl/confirmEmail")
            // The form body is a single escaped pair, so a token of "a&b" is sent as
            // "token=a%26b".
            contentType(ContentType.Application.FormUrlEncoded)
            val formBody = listOf(
                "token" to token,
            ).formUrlEncode()
            setBody(formBody)
        }
    }

    /**
     * This GET carries a JSON content type but no body, and its reply is decoded into
     * UserResponse.
     */
    override suspend fun getAccount(): UserResponse {
        return client.request {
            url("$baseUrl/account")
            contentType(ContentType.Application.Json)
            method = HttpMethod.Get
        }.body<UserResponse>()
    }

    /**
     * The POST carries no body; the content type is set even though nothing is sent.
     */
    override suspend fun resendEmailVerification() {
        client.request {
            method = HttpMethod.Post
            url("$baseUrl/resendEmailVerification")
            contentType(ContentType.Application.Json)
        }
    }

    override suspend fun confirmPasswordReset(body: ConfirmPasswordResetRequest?) {
        client.request {
            method = HttpMethod.Post
            url("$baseUrl/confirmPasswordReset")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * Registration answers with the same LoginResponse type as login and googleSignIn.
     */
    override suspend fun register(body: RegisterRequest?): LoginResponse {
        return client.request {
            method = HttpMethod.Post
            url("$baseUrl/register")
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<LoginResponse>()
    }

    override suspend fun googleSignIn(body: GoogleSignInRequest?): LoginResponse {
        return client.request {
            method = HttpMethod.Post
            url("$baseUrl/googleSignIn")
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<LoginResponse>()
    }

    override suspend fun requestPasswordReset(body: RequestPasswordResetRequest?) {
        client.request {
            method = HttpMethod.Post
            url("$baseUrl/requestPasswordReset")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * This PUT targets the same /account path that getAccount reads with GET.
     */
    override suspend fun updateAccount(body: UpdateAccountRequest?) {
        client.request {
            method = HttpMethod.Put
            url("$baseUrl/account")
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * The decoded LoginResponse is returned directly; nothing from it is stored in this class.
     */
    override suspend fun login(body: LoginRequest?): LoginResponse {
        return client.request {
            method = HttpMethod.Post
            url("$baseUrl/login")
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<LoginResponse>()
    }

}
