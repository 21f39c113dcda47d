/*
 * Builds the single HttpClient that the API implementations share. It installs JSON content
 * negotiation, logging with the Authorization header masked, one-minute timeouts, a response
 * validator that turns failures into ApiException, and default headers. createHttpClient hands the
 * config to configureClient, which installs each plugin through a private helper. LocalStorage is
 * shared state: the validator clears it on a 401 and tells AuthStatusRepository, and the default
 * headers read the access token from the same storage.
 */
package api.auth

import app.auth.AuthStatusRepository
import build.AppBuildInfo
import device.DeviceInfo
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import app.model.ErrorResponse
import storage.LocalStorage
import kotlin.time.Duration.Companion.minutes

fun createHttpClient(
    localStorage: LocalStorage,
    authStatusRepository: AuthStatusRepository,
): HttpClient =
    HttpClient {
        configureClient(localStorage, authStatusRepository, this)
    }

private fun configureClient(
    localStorage: LocalStorage,
    authStatusRepository: AuthStatusRepository,
    config: HttpClientConfig<*>,
) {
    // This plugin lets the validator below decode a failed body with
    // response.body<ErrorResponse>().
    config.install(ContentNegotiation) {
        configureContentNegotiation()
    }
    config.install(Logging) {
        configureLogging()
    }
    config.install(HttpTimeout) {
        configureTimeouts()
    }
    // With this validator, a non-2xx response throws instead of returning, so callers only ever
    // see ApiException for failures.
    config.HttpResponseValidator {
        configureResponseValidator(localStorage, authStatusRepository)
    }
    // DefaultRequest runs this block for every request, so the token is read from storage each
    // time and a token saved after login is used without rebuilding the client. The User-Agent
    // carries the app version and device data: when the OS or manufacturer check matches it adds
    // the OS version and model, otherwise the OS name and systemDetails.
    config.install(DefaultRequest) {
        configureDefaultHeaders(localStorage)
    }
}

private fun ContentNegotiationConfig.configureContentNegotiation() {
    json(Json {
        configureJson()
    })
}

private fun JsonBuilder.configureJson() {
    // prettyPrint formats the JSON this client encodes. isLenient lets decoding accept input that
    // strict mode rejects, such as unquoted strings.
    prettyPrint = true
    isLenient = true
    // Fields the server sends that ErrorResponse or other models lack are skipped instead of
    // failing decoding.
    ignoreUnknownKeys = true
}

private fun LoggingConfig.configureLogging() {
    logger = Logger.DEFAULT
    level = LogLevel.BODY
    // Keep the bearer token out of the logged headers:
    sanitizeHeader { header -> header == HttpHeaders.Authorization }
}

private fun HttpTimeoutConfig.configureTimeouts() {
    // 1 minute is 60000 ms. The whole request, the connect and the socket all share the same
    // limit.
    requestTimeoutMillis = 1.minutes.inWholeMilliseconds
    connectTimeoutMillis = 1.minutes.inWholeMilliseconds
    socketTimeoutMillis = 1.minutes.inWholeMilliseconds
}

/**
 * The exception handler uses -1 as the code when a failure has no HTTP status. The message is the
 * cause's message, or its toString when the message is null. An ApiException is rethrown as is, so
 * it is never wrapped twice.
 */
private fun HttpCallValidatorConfig.configureResponseValidator(
    localStorage: LocalStorage,
    authStatusRepository: AuthStatusRepository,
) {
    // Any failure that is not already an ApiException is wrapped in one:
    handleResponseExceptionWithRequest { cause, _ ->
        when (cause) {
            is ApiException -> throw cause
            else -> throw ApiException(-1, cause.message ?: cause.toString())
        }
    }

    // isSuccess covers 200 to 299, so a 201 returns at once, while a 400 or 500 goes on to be
    // decoded and thrown.
    validateResponse { response ->
        // Successful response codes are deemed valid:
        if (response.status.isSuccess()) return@validateResponse

        // Failed responses are either JSON-serialized error data, or unserializable data
        val responseErrorData =
            runCatching {
                // A body that is not valid ErrorResponse JSON makes decoding fail, which yields
                // null here instead of throwing, so the generic status message is used.
                response.body<ErrorResponse>()
            }.getOrNull()

        // Without a decoded message, e.g. a 404 gives "Unsuccessful response: 404 Not Found".
        val message =
            responseErrorData?.message
                ?: "Unsuccessful response: ${response.status.value} ${response.status.description}"

        // Clear local data and mark the user as unauthenticated:
        if (response.status == HttpStatusCode.Unauthorized) {
            // Stored data, including the access token, is cleared before the status flips, so
            // anything reacting to the unauthenticated state finds no token.
            localStorage.clear()
            authStatusRepository.markUnauthenticated()
        }

        // The throw happens for every non-2xx status, including 401 after the cleanup above.
        throw ApiException(response.status.value, message)
    }
}

/**
 * No Authorization header is added when no access token is stored.
 */
private fun DefaultRequest.DefaultRequestBuilder.configureDefaultHeaders(localStorage: LocalStorage) {
    // Send access token in header:
    localStorage.getAccessToken()?.let { token ->
        header("Authorization", "Bearer $token")
    }

    // Send device data via user-agent:
    header(
        key = "User-Agent",
        value =
            if (DeviceInfo.osName() == "Android" || DeviceInfo.manufacturer() == "Apple") {
                "Proposaic/${AppBuildInfo.versionName()} (${DeviceInfo.osName()} ${DeviceInfo.osVersion()}; ${DeviceInfo.manufacturer()}; ${DeviceInfo.model()})"
            } else {
                "Proposaic/${AppBuildInfo.versionName()} (${DeviceInfo.osName()}; ${DeviceInfo.systemDetails()})"
            },
    )
}
