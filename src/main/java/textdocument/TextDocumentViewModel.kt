/*
 * Fetches one of two documents from the content source, chosen by type, and runs the fetch through
 * launchJobWithResult, which receives the state store the screen observes.
 */
package textdocument

import api.auth.LegalDocumentSource
import app.state.CoroutineViewModel
import app.state.StateStore
import app.model.DocumentType
import app.model.TextDocument

class TextDocumentViewModel(
    private val contentApi: LegalDocumentSource,
) : CoroutineViewModel() {

    val state = StateStore.create<TextDocument>()

    fun loadDocument(type: DocumentType) {
        launchJobWithResult(stateStore = state) {
            // Each document type maps to its own fetch call on the same source.
            when (type) {
                DocumentType.TERMS_AND_CONDITIONS -> contentApi.fetchTermsAndConditions()
                DocumentType.PRIVACY_POLICY -> contentApi.fetchPrivacyPolicy()
            }
        }
    }
}
