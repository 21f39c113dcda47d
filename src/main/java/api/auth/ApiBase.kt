/*
 * Holds what every API client shares: the HTTP client, the environment's base URL and a Json
 * instance that ignores unknown keys.
 */
package api.auth

import api.ApiEnvironment
import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

abstract class ApiBase(val client: HttpClient, environment: ApiEnvironment) {
    val baseUrl: String = environment.baseUrl

    val json: Json = Json {
        configureJson(this)
    }

    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
