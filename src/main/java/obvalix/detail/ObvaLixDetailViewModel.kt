/*
 * Exposes the repository's selected document, and runs feedback requests into a state store that
 * the detail screen watches and resets.
 */
package obvalix.detail

import app.auth.DocumentRepository
import app.document.dto.DocumentFeedbackRequest
import app.document.dto.ObvaLix
import app.state.CoroutineViewModel
import app.state.StateStore
import kotlinx.coroutines.flow.StateFlow

class ObvaLixDetailViewModel(
    private val documentRepository: DocumentRepository
) : CoroutineViewModel() {

    /**
     * The selected document; a feedback's revision replaces it here.
     */
    val document: StateFlow<ObvaLix?> = documentRepository.getSelectedDocument()
    val feedbackState = StateStore.create<ObvaLix>()

    /**
     * Runs the request through launchJobWithResult into feedbackState, whose result type is the
     * revised ObvaLix.
     */
    fun submitFeedback(documentId: String, message: String) {
        launchJobWithResult(feedbackState) {
            documentRepository.submitFeedback(DocumentFeedbackRequest(documentId, message))
        }
    }
}
