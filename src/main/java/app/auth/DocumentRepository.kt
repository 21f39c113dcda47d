/*
 * Keeps two paged document lists in memory, recent and archived, each in its own MutableStateFlow,
 * along with the selected document and the latest quota info from the server. The observe methods
 * take a per-pool mutex, decide whether to refetch page 1 or fetch the next page, and call the
 * matching fetch helper. They then return a flow of that pool with null mapped to an empty list.
 * On load-more, the fetch helpers append the server page to the list and drop duplicate ids.
 * Delete, archive and unarchive edit the local list first, call the API, and put the document back
 * if the call throws.
 */
package app.auth

import api.auth.DocumentApi
import app.document.dto.DocumentFeedbackRequest
import app.document.dto.FeedbackMessageRequest
import app.document.dto.ObvaLix
import app.document.dto.ObvaLixRequest
import app.document.dto.RemainingGenerations
import app.model.SortOrder
import storage.LocalStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.Volatile

class DocumentRepository(
    private val documentApi: DocumentApi,
    private val localStorage: LocalStorage
) {

    /**
     * Serialises page decisions for the recent list. The lock is held across the whole network
     * fetch, so a second caller waits until the first page has been written.
     */
    private val pageMutex = Mutex()
    private val archivedMutex = Mutex()
    /**
     * Set only on the reset path of the recent list. It is cleared in fetchPageForList's finally
     * block once a page-1 reset ends, whether that reset succeeded or threw. A reset asked for
     * while it is true fetches nothing and just returns the flow.
     */
    @Volatile
    private var isLoadingPages = false
    
    // Recent documents (visible pool)
    private val _recentDocuments = MutableStateFlow<PaginatedData?>(null)
    
    // Archived documents
    private val _archivedDocuments = MutableStateFlow<PaginatedData?>(null)
    
    /**
     * Written by generateDocument, submitFeedback and selectDocument, and nulled by clearSelection
     * and clearAll.
     */
    private val _selectedDocument = MutableStateFlow<ObvaLix?>(null)

    /**
     * Overwritten by every successful fetch of either pool, so it reflects whichever list answered
     * last.
     */
    private val _paginationInfo = MutableStateFlow<RemainingGenerations?>(null)
    val paginationInfo: StateFlow<RemainingGenerations?> = _paginationInfo.asStateFlow()

    /**
     * A reset wins over loadMore. With neither flag set and a list already present, nothing is
     * fetched and only the flow is returned. Fetch errors reach the caller after the loading flag
     * is cleared.
     */
    suspend fun observePagedDocuments(reset: Boolean = false, loadMore: Boolean = false): Flow<PaginatedData> {
        pageMutex.withLock {
            val current = _recentDocuments.value
            // A null list means nothing has been loaded yet, so it takes the reset path even when
            // reset is false.
            if (reset || current == null) {
                if (isLoadingPages) return@withLock
                
                isLoadingPages = true
                // An implicit first load keeps the old items, while an explicit reset empties
                // them, so the UI shows loading over either the old list or an empty one. Old
                // totals stay until the response replaces them.
                _recentDocuments.value = PaginatedData(
                    items = if (reset) emptyList() else current?.items ?: emptyList(),
                    currentPage = 1,
                    totalPages = current?.totalPages ?: 1,
                    totalCount = current?.totalCount ?: 0,
                    isLoading = true
                )
                // Passing reset = true makes the helper replace the items outright and clear
                // isLoadingPages when it finishes.
                fetchPageForList(page = 1, reset = true)
            } else if (loadMore) {
                // Example: with currentPage 2 of totalPages 3, page 3 is requested next. With
                // currentPage 3 of 3, or while a fetch is running, nothing is requested.
                if (current.isLoading || current.currentPage >= current.totalPages) return@withLock
                
                _recentDocuments.value = current.copy(isLoading = true)
                fetchPageForList(page = current.currentPage + 1)
            }
        }
        // A missing list is emitted as an empty one
        return _recentDocuments
            .map { it ?: PaginatedData(items = emptyList()) }
    }

    /**
     * Only non-archived documents are fetched here (includeArchived = false), 20 per page, in the
     * stored sort order.
     */
    private suspend fun fetchPageForList(page: Int, reset: Boolean = false) {
        try {
            // If no order is stored, the query falls back to newest first.
            val currentSortOrder = localStorage.getSortOrder() ?: SortOrder.DATE_DESCENDING
            val (sortBy, sortOrder) = currentSortOrder.toSortQuery()

            val response = documentApi.getDocuments(
                page = page,
                pageSize = 20,
                sortBy = sortBy,
                sortOrder = sortOrder,
                includeArchived = false
            )

            // Sync pagination info to UI
            _paginationInfo.value =
                RemainingGenerations(response.remainingGenerationsToday, response.nextResetTimestamp)

            // Read after the network call, so it includes any local removals or re-adds made while
            // the request was running.
            val current = _recentDocuments.value
            if (reset) {
                _recentDocuments.value = PaginatedData(
                    items = response.items,
                    currentPage = response.page,
                    totalPages = response.totalPages,
                    totalCount = response.totalCount,
                    isLoading = false
                )
            } else {
                if (current != null) {
                    // Load-more appends the page and keeps only the first copy of each id. For
                    // example, [a, b] plus a page [b, c] becomes [a, b, c]. Page and totals come
                    // from the response, not from the list length.
                    _recentDocuments.value = PaginatedData(
                        items = (current.items + response.items).distinctBy { it.id },
                        currentPage = response.page,
                        totalPages = response.totalPages,
                        totalCount = response.totalCount,
                        isLoading = false
                    )
                } else {
                    _recentDocuments.value = PaginatedData(
                        items = response.items,
                        currentPage = response.page,
                        totalPages = response.totalPages,
                        totalCount = response.totalCount,
                        isLoading = false
                    )
                }
            }
        } catch (e: Exception) {
            // Only the loading flag is cleared; the old items stay, and a null list stays null.
            // The exception then propagates to the observe caller.
            _recentDocuments.value = _recentDocuments.value?.copy(isLoading = false)
            throw e
        } finally {
            // Only the page-1 reset path sets isLoadingPages, so only that path clears it;
            // load-more fetches leave the flag alone.
            if (page == 1 && reset) {
                isLoadingPages = false
            }
        }
    }

    /**
     * A missing list is ignored. totalCount drops by one only if an item with this id was present,
     * so an unknown id leaves the count unchanged. If several items share the id, all are removed
     * but the count still drops by exactly one.
     */
    private fun removeDocumentFromList(stateFlow: MutableStateFlow<PaginatedData?>, id: String) {
        val current = stateFlow.value ?: return
        val filtered = current.items.filter { it.id != id }
        val wasRemoved = filtered.size < current.items.size
        
        stateFlow.value = current.copy(
            items = filtered,
            totalCount = if (wasRemoved) current.totalCount - 1 else current.totalCount
        )
    }

    /**
     * Used to roll back a local removal. A matching item is swapped in place and the count stays
     * the same. A new item is appended at the end, not at its former position, and raises the
     * count. With no list yet, a one-item list with default page values is created.
     */
    private fun addOrReplaceDocument(stateFlow: MutableStateFlow<PaginatedData?>, document: ObvaLix) {
        val current = stateFlow.value
        if (current == null) {
            stateFlow.value = PaginatedData(items = listOf(document), totalCount = 1)
            return
        }
        
        val exists = current.items.any { it.id == document.id }
        if (exists) {
            stateFlow.value = current.copy(
                items = current.items.map { if (it.id == document.id) document else it }
            )
        } else {
            stateFlow.value = current.copy(
                items = current.items + document,
                totalCount = current.totalCount + 1
            )
        }
    }

    /**
     * A document that is not in the list, or a missing list, leaves the flow unchanged. Unlike
     * addOrReplaceDocument, this never grows the list.
     */
    private fun replaceDocument(stateFlow: MutableStateFlow<PaginatedData?>, document: ObvaLix) {
        val current = stateFlow.value ?: return
        stateFlow.value = current.copy(
            items = current.items.map { if (it.id == document.id) document else it }
        )
    }

    /**
     * Same flow as observePagedDocuments, but for the archived pool under archivedMutex, without the
     * isLoadingPages guard.
     */
    suspend fun observeArchivedDocuments(reset: Boolean = false, loadMore: Boolean = false): Flow<PaginatedData> {
        // Only the mutex guards this pool, so a second reset waits for the first to finish and
        // then fetches page 1 again.
        archivedMutex.withLock {
            val current = _archivedDocuments.value
            if (reset || current == null) {
                _archivedDocuments.value = PaginatedData(
                    items = if (reset) emptyList() else current?.items ?: emptyList(),
                    currentPage = 1,
                    totalPages = current?.totalPages ?: 1,
                    totalCount = current?.totalCount ?: 0,
                    isLoading = true
                )
                fetchArchivedPage(page = 1, reset = true)
            } else if (loadMore) {
                if (current.isLoading || current.currentPage >= current.totalPages) return@withLock
                
                _archivedDocuments.value = current.copy(isLoading = true)
                
                fetchArchivedPage(page = current.currentPage + 1)
            }
        }
        
        // A missing list is emitted as an empty one
        return _archivedDocuments
            .map { it ?: PaginatedData(items = emptyList()) }
    }

    /**
     * Fills the archived pool the same way fetchPageForList fills the recent one, using the
     * archived endpoint. There is no finally block because no guard flag needs clearing.
     */
    private suspend fun fetchArchivedPage(page: Int, reset: Boolean = false) {
        try {
            val currentSortOrder = localStorage.getSortOrder() ?: SortOrder.DATE_DESCENDING
            val (sortBy, sortOrder) = currentSortOrder.toSortQuery()

            val response = documentApi.getArchivedDocuments(
                page = page,
                pageSize = 20,
                sortBy = sortBy,
                sortOrder = sortOrder
            )
            
            // Sync pagination info to UI
            _paginationInfo.value =
                RemainingGenerations(response.remainingGenerationsToday, response.nextResetTimestamp)

            val current = _archivedDocuments.value
            if (reset) {
                _archivedDocuments.value = PaginatedData(
                    items = response.items,
                    currentPage = response.page,
                    totalPages = response.totalPages,
                    totalCount = response.totalCount,
                    isLoading = false
                )
            } else {
                if (current != null) {
                    _archivedDocuments.value = PaginatedData(
                        items = (current.items + response.items).distinctBy { it.id },
                        currentPage = response.page,
                        totalPages = response.totalPages,
                        totalCount = response.totalCount,
                        isLoading = false
                    )
                } else {
                    _archivedDocuments.value = PaginatedData(
                        items = response.items,
                        currentPage = response.page,
                        totalPages = response.totalPages,
                        totalCount = response.totalCount,
                        isLoading = false
                    )
                }
            }
        } catch (e: Exception) {
            // Clears the loading flag before rethrowing so the archived list is not stuck loading.
            _archivedDocuments.value = _archivedDocuments.value?.copy(isLoading = false)
            throw e
        }
    }

    /**
     * Converts the stored order into the sortBy and sortOrder query values. For example,
     * ALPHABETICAL becomes title ascending.
     */
    private fun SortOrder.toSortQuery(): Pair<String, String> = when (this) {
        SortOrder.DATE_DESCENDING -> "date" to "desc"
        SortOrder.DATE_ASCENDING -> "date" to "asc"
        SortOrder.ALPHABETICAL -> "title" to "asc"
    }

    /**
     * The new document is selected before the list refresh, so it stays selected even if the
     * refresh is skipped because a reset is already running. An error from the refresh reaches the
     * caller even though the document was already created on the server.
     */
    suspend fun generateDocument(request: ObvaLixRequest, fileBytes: ByteArray?): ObvaLix {
        val document = documentApi.generateDocument(request, fileBytes)
        _selectedDocument.value = document
        
        // Refresh complete list by resetting paged list
        observePagedDocuments(reset = true)
        return document
    }

    /**
     * The pool is chosen from the isArchived flag in the server's reply. If the document is not
     * loaded in that pool, the list stays as it is, but the selection is still updated.
     */
    suspend fun submitFeedback(request: DocumentFeedbackRequest): ObvaLix {
        val document = documentApi.submitFeedback(request)
        _selectedDocument.value = document
        
        // Update in local paged lists
        if (document.isArchived) {
            replaceDocument(_archivedDocuments, document)
        } else {
            replaceDocument(_recentDocuments, document)
        }
        return document
    }

    /**
     * Ids not found in either loaded pool return without calling the API. The pool is captured
     * before the removal so that a rollback restores the document to the same list.
     */
    suspend fun deleteDocument(documentId: String) {
        val doc = findDocument(documentId) ?: return
        
        // Optimistic remove from UI
        val pool = if (doc.isArchived) _archivedDocuments else _recentDocuments
        removeDocumentFromList(pool, documentId)
        
        try {
            // After the delete, the archived list is refetched from page 1. Because the refetch is
            // inside the try, a failure there also runs the rollback below.
            documentApi.deleteDocument(documentId)
            // Re-sync with backend
            observeArchivedDocuments(reset = true)
        } catch (e: Exception) {
            // Rollback if error occurs
            addOrReplaceDocument(pool, doc)
            throw e
        }
    }

    suspend fun sendNegativeFeedback(documentId: String, message: String) {
        documentApi.sendNegativeFeedback(documentId, FeedbackMessageRequest(message))
    }

    suspend fun toggleArchived(documentId: String) {
        // An id not found in either loaded pool returns without touching the lists or the API.
        val doc = findDocument(documentId) ?: return
        // The document is removed from its current pool only and is not added to the other one.
        val isArchiving = !doc.isArchived
        
        // Optimistic remove from the current list
        if (isArchiving) {
            removeDocumentFromList(_recentDocuments, documentId)
        } else {
            removeDocumentFromList(_archivedDocuments, documentId)
        }

        try {
            documentApi.archiveDocument(documentId)
        } catch (e: Exception) {
            // Rollback if error occurs
            if (isArchiving) {
                // The captured copy is re-added to the pool it came from, appended at the end.
                addOrReplaceDocument(_recentDocuments, doc)
            } else {
                addOrReplaceDocument(_archivedDocuments, doc)
            }
            throw e
        }
    }

    /**
     * Only the archived pool is edited locally; the recent list is then refetched from page 1 so
     * it includes the document. A failure in that refetch also restores the document to the
     * archived list.
     */
    suspend fun unarchiveDocument(documentId: String) {
        val doc = findDocument(documentId) ?: return
        
        // Optimistic remove from UI
        removeDocumentFromList(_archivedDocuments, documentId)
        
        try {
            documentApi.unarchiveDocument(documentId)
            // Re-sync with backend
            observePagedDocuments(reset = true)
        } catch (e: Exception) {
            // Rollback if error occurs
            addOrReplaceDocument(_archivedDocuments, doc)
            throw e
        }
    }

    suspend fun sendPositiveFeedback(documentId: String, message: String) {
        documentApi.sendPositiveFeedback(documentId, FeedbackMessageRequest(message))
    }

    /**
     * Exposes the mutable flow under the read-only StateFlow type.
     */
    fun getSelectedDocument(): StateFlow<ObvaLix?> = _selectedDocument

    /**
     * Only loaded pages are searched. The recent pool is checked first, so an id present in both
     * pools resolves to the recent copy.
     */
    fun findDocument(documentId: String): ObvaLix? {
        return _recentDocuments.value?.items?.find { it.id == documentId }
            ?: _archivedDocuments.value?.items?.find { it.id == documentId }
    }

    /**
     * Any other id that cannot be found sets the selection to null.
     */
    fun selectDocument(documentId: String) {
        // A document in neither loaded pool stays selected if it is the one already selected (e.g. just generated).
        _selectedDocument.value = findDocument(documentId) ?: _selectedDocument.value?.takeIf { it.id == documentId }
    }

    fun clearSelection() {
        _selectedDocument.value = null
    }

    /**
     * Each pool is cleared under its own mutex, so clearAll waits for any running fetch of that
     * pool. The two locks are taken one after the other, never together.
     */
    suspend fun clearAll() {
        pageMutex.withLock {
            _recentDocuments.value = null
            _selectedDocument.value = null
            _paginationInfo.value = null
            isLoadingPages = false
        }
        archivedMutex.withLock {
            _archivedDocuments.value = null
        }
    }

    /**
     * isLoading marks a fetch in flight for this list. totalCount starts as the server's count and
     * is then adjusted by one for each local add or remove.
     */
    data class PaginatedData(
        val items: List<ObvaLix>,
        val currentPage: Int = 1,
        val totalPages: Int = 1,
        val totalCount: Long = 0,
        val isLoading: Boolean = false
    )
}
