/*
 * Coordinates onboarding between the remote API and local storage. Questions come from the API,
 * and completion is read from local storage first, then from the API. Saved responses mark
 * completion locally only after a successful server result. Fetch errors are logged and rethrown,
 * while save errors are logged and reported as false.
 */
package app.auth

import api.auth.OnboardingApi
import app.model.OnboardingQuestion
import app.model.OnboardingResponseItem
import app.model.SaveOnboardingResponsesRequest
import storage.LocalStorage
import logging.Logger as AppLogger

class OnboardingRepository(
    private val onboardingApi: OnboardingApi,
    private val localStorage: LocalStorage,
) {
    suspend fun fetchOnboarding(): List<OnboardingQuestion> = try {
        onboardingApi.fetchOnboardingQuestions().questions
    } catch (e: Exception) {
        AppLogger.error("OnboardingRepository", e)
        throw e
    }

    /**
     * The API is called only when local storage reports not completed, and any exception from that
     * call reaches the caller.
     */
    suspend fun isOnboardingCompleted(): Boolean =
        localStorage.isOnboardingCompletedLocally() || onboardingApi.fetchOnboardingCompleted()

    fun markOnboardingCompleted() = localStorage.markOnboardingCompleted()

    suspend fun saveOnboardingResponses(responses: List<OnboardingResponseItem>): Boolean {
        return try {
            val result = onboardingApi.saveOnboardingResponses(SaveOnboardingResponsesRequest(responses))
            if (result.success) {
                // A null documentType leaves the stored document type unchanged.
                result.documentType?.let { localStorage.saveDocumentType(it) }
                // Onboarding is marked completed only after the server reports success.
                markOnboardingCompleted()
                true
            } else {
                AppLogger.warn("OnboardingRepository", "Failed to save onboarding responses: ${result.message}")
                false
            }
        } catch (e: Exception) {
            AppLogger.error("OnboardingRepository", e)
            false
        }
    }
}
