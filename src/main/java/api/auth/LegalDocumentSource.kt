/*
 * Fetches the terms and the privacy policy, each as a TextDocument.
 */
package api.auth

import app.model.TextDocument

interface LegalDocumentSource {
    suspend fun fetchTermsAndConditions(): TextDocument

    suspend fun fetchPrivacyPolicy(): TextDocument
}
