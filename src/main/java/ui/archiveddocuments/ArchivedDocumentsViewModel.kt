/*
 * Drives the archived documents list. One long-running collector feeds archivedState from the
 * repository's flow. loadMore asks the repository for another page, which reaches the screen
 * through that same collector. Unarchive and delete each report through their own store.
 */
package ui.archiveddocuments

import androidx.lifecycle.viewModelScope
import app.auth.DocumentRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.setError
import app.state.setSuccess
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class ArchivedDocumentsViewModel(
    private val documentRepository: DocumentRepository
) : CoroutineViewModel() {

    val archivedState = StateStore.create<DocumentRepository.PaginatedData>()
    val unarchiveState = StateStore.create<Unit>()
    val deleteState = StateStore.create<Unit>()

    init {
        observeArchivedDocuments()
    }

    /**
     * The archived pool is fetched afresh, since archiving on Home does not add to it.
     */
    private fun observeArchivedDocuments() {
        // launchJob ties the collector to archivedState; catch turns a flow error into an error
        // state, after which this collection has ended.
        archivedState.launchJob {
            documentRepository
                .observeArchivedDocuments(reset = true)
                .catch { archivedState.setError(it) }
                .collect { archivedState.setSuccess(it) }
        }
    }

    fun loadMore() {
        viewModelScope.launch {
            try {
                // The running collector receives the grown list.
                documentRepository.observeArchivedDocuments(loadMore = true)
            } catch (error: Throwable) {
                archivedState.setError(error)
            }
        }
    }

    fun unarchiveDocument(documentId: String) {
        launchJobWithResult(unarchiveState) {
            documentRepository.unarchiveDocument(documentId)
        }
    }

    fun deleteDocument(documentId: String) {
        launchJobWithResult(deleteState) {
            documentRepository.deleteDocument(documentId)
        }
    }
}
