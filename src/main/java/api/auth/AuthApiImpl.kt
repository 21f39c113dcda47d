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
     * The response is never read here or in the other Unit-returning calls; the function returns
     * once the request completes.
     */
    override suspend fun changePassword(body: ChangePasswordRequest?) {
        val url = baseUrl + "/changePassword"
        client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    override suspend fun confirmEmail(token: String) {
        val url = baseUrl + "/confirmEmail"
        client.request {
            method = HttpMethod.Post
            url(url)
            // Unlike the other calls, this one sends a form body instead of JSON. formUrlEncode
            // escapes the token, so "a&b" is sent as "token=a%26b".
            contentType(ContentType.Application.FormUrlEncoded)
            val formBody = listOf(
                "token" to token,
            ).formUrlEncode()
            setBody(formBody)
        }
    }

    /**
     * This GET shares the /account path with updateAccount, which uses PUT; only the method tells
     * them apart.
     */
    override suspend fun getAccount(): UserResponse {
        val url = baseUrl + "/account"
        val response = client.request {
            url(url)
            contentType(ContentType.Application.Json)
            method = HttpMethod.Get
        }
                return response.body<UserResponse>()
    }

    override suspend fun resendEmailVerification() {
        // No body is sent, so the JSON content type has nothing to describe.
        val url = baseUrl + "/resendEmailVerification"
        client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
        }
    }

    override suspend fun confirmPasswordReset(body: ConfirmPasswordResetRequest?) {
        val url = baseUrl + "/confirmPasswordReset"
        client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * register, googleSignIn and login all decode their response as the same LoginResponse type.
     */
    override suspend fun register(body: RegisterRequest?): LoginResponse {
        val url = baseUrl + "/register"
        val response = client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
                return response.body<LoginResponse>()
    }

    override suspend fun googleSignIn(body: GoogleSignInRequest?): LoginResponse {
        val url = baseUrl + "/googleSignIn"
        val response = client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
                return response.body<LoginResponse>()
    }

    override suspend fun requestPasswordReset(body: RequestPasswordResetRequest?) {
        val url = baseUrl + "/requestPasswordReset"
        client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    /**
     * Writes to the /account path that getAccount reads. A null body is passed to setBody
     * unchanged.
     */
    override suspend fun updateAccount(body: UpdateAccountRequest?) {
        val url = baseUrl + "/account"
        client.request {
            method = HttpMethod.Put
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
    }

    override suspend fun login(body: LoginRequest?): LoginResponse {
        val url = baseUrl + "/login"
        val response = client.request {
            method = HttpMethod.Post
            url(url)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
                return response.body<LoginResponse>()
    }

}
