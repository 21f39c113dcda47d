/*
 * Calls the onboarding endpoints over Ktor. Two GETs report whether onboarding is complete and
 * fetch the questions, and a POST saves the answers. Each request builds its URL from baseUrl, is
 * marked as JSON, and has its reply decoded into the matching model type by the client's body
 * conversion.
 */
package api.auth

import app.model.OnboardingCompletionResponse
import app.model.OnboardingQuestionsResponse
import app.model.SaveOnboardingResponsesRequest
import app.model.SaveOnboardingResponsesResponse
import api.ApiEnvironment
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class OnboardingApi(
    client: HttpClient,
    environment: ApiEnvironment,
) : ApiBase(client, environment), OnboardingService {

    override suspend fun fetchOnboardingCompleted(): Boolean {
        val response = client.get("$baseUrl/onboarding/completed") {
            contentType(ContentType.Application.Json)
        }
        // Only the completed flag of the decoded reply is returned. A body that can't be read as
        // OnboardingCompletionResponse makes body throw rather than yield false.
        return response.body<OnboardingCompletionResponse>().completed
    }

    override suspend fun saveOnboardingResponses(request: SaveOnboardingResponsesRequest?): SaveOnboardingResponsesResponse {
        return client.post("$baseUrl/onboarding/responses") {
            contentType(ContentType.Application.Json)
            this.setBody(request)
        }.body()
    }

    override suspend fun fetchOnboardingQuestions(): OnboardingQuestionsResponse {
        return client.get("$baseUrl/onboarding/questions") {
            contentType(ContentType.Application.Json)
        }.body()
    }
}
