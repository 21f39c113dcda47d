/*
 * Declares the onboarding calls: whether the user has finished onboarding, which questions to ask,
 * and saving the answers, which returns a SaveOnboardingResponsesResponse.
 */
package api.auth

import app.model.OnboardingQuestionsResponse
import app.model.SaveOnboardingResponsesRequest
import app.model.SaveOnboardingResponsesResponse

/**
 * The onboarding questionnaire calls of the server; OnboardingApi implements them over HTTP.
 */
interface OnboardingService {
    suspend fun fetchOnboardingCompleted(): Boolean

    suspend fun fetchOnboardingQuestions(): OnboardingQuestionsResponse

    suspend fun saveOnboardingResponses(request: SaveOnboardingResponsesRequest?): SaveOnboardingResponsesResponse
}
