/*
 * Tests the app's real HTTP client, resolved from Koin, against the test server. It checks the
 * bearer token and User-Agent attached to each request, and the mapping of server failures to
 * ApiException, where a 401 also clears the stored token and signs the user out.
 */
package api.auth

import app.auth.AuthState
import app.auth.AuthStatusRepository
import com.nortarel.proposaic.model.data.auth.LoginRequest
import com.nortarel.proposaic.model.data.auth.RegisterRequest
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.koin.core.context.GlobalContext
import testsupport.AppTest
import testsupport.TestServer

/** createHttpClient as the app's Koin modules build it, driven through AuthApiImpl against the replacement server. */
class ApiClientTest : AppTest() {
    /**
     * Resolves from the global Koin context, so each test uses the same instances the app wiring
     * provides.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Runs the call and returns the ApiException it throws. JUnit's fail is a Java void method, so
     * the extra throw gives the try branch a type Kotlin accepts.
     */
    private fun apiException(call: suspend () -> Unit): ApiException = try {
        runBlocking { call() }
        fail("no ApiException")
        throw AssertionError()
    } catch (e: ApiException) {
        e
    }

    @Test
    fun sendsTheStoredTokenAndAUserAgent() = runBlocking {
        val api = koin<AuthApi>()
        val sent = mutableListOf<Pair<String?, String?>>()
        // Records the Authorization and User-Agent headers of every request before sending it on
        // unchanged.
        koin<HttpClient>().plugin(HttpSend).intercept { request ->
            sent += request.headers[HttpHeaders.Authorization] to request.headers[HttpHeaders.UserAgent]
            execute(request)
        }
        val email = TestServer.email()
        val token = api.register(RegisterRequest("Ann", "Lee", email, PASSWORD)).accessToken
        storage.saveToken(token)
        assertEquals(email, api.getAccount().email)
        // register is sent before any token is saved, so the first request has no Authorization
        // header. The second request, getAccount, carries the token just stored.
        assertNull(sent[0].first)
        assertEquals("Bearer $token", sent[1].first)
        assertTrue(sent.all { it.second!!.startsWith("Proposaic/") })
    }

    @Test
    fun failuresBecomeApiExceptionsAndA401SignsOut() {
        val api = koin<AuthApi>()
        // A wrong password comes back as a 400 carrying the server's own message text.
        val wrong = apiException { api.login(LoginRequest(signedInUser(), "not-the-password")) }
        assertEquals(400, wrong.code)
        assertEquals("Invalid email or password", wrong.message)

        // The test stores a token the server never issued and marks the status authenticated, so
        // the assertions can see that the 401 undoes both.
        storage.saveToken("a-token-the-server-never-issued")
        val status = koin<AuthStatusRepository>()
        status.markAuthenticated()
        val unauthorized = apiException { api.getAccount() }
        assertEquals(401, unauthorized.code)
        assertEquals("Not signed in", unauthorized.message)
        assertNull(storage.getAccessToken())
        assertEquals(AuthState.Unauthenticated, status.state.value)
    }
}
