/*
 * Fetches the terms and conditions and the privacy policy as TextDocument values through Ktor GET
 * requests against the inherited baseUrl, one request per call.
 */
package api.auth

import api.ApiEnvironment
import app.model.TextDocument
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.ContentType
import io.ktor.http.contentType

class LegalDocumentRepository(client: HttpClient, environment: ApiEnvironment) :
    ApiBase(client, environment),
    LegalDocumentSource {

    /**
     * body() converts the response into a TextDocument, and if that conversion fails, the
     * exception reaches the caller of this suspend function.
     */
    override suspend fun fetchTermsAndConditions(): TextDocument =
        client.get("$baseUrl/termsandconditions") {
            contentType(ContentType.Application.Json)
        }.body()

    override suspend fun fetchPrivacyPolicy(): TextDocument =
        client.get("$baseUrl/privacypolicy") {
            contentType(ContentType.Application.Json)
        }.body()
}
