/*
 * Declares the server's document calls as suspend functions, with documents identified by a
 * documentId string. Generation and submitted feedback return the resulting ObvaLix, the two list
 * calls return one PaginatedDocumentsResponse page, and the rest return nothing.
 */
package api.auth

import app.document.dto.DocumentFeedbackRequest
import app.document.dto.FeedbackMessageRequest
import app.document.dto.ObvaLix
import app.document.dto.ObvaLixRequest
import app.document.dto.PaginatedDocumentsResponse

/**
 * The documents calls of the server; ObvaLixRepository implements them over HTTP.
 */
interface DocumentApi {
    suspend fun generateDocument(document: ObvaLixRequest, inputFile: ByteArray?): ObvaLix

    /**
     * includeArchived appears only here; getArchivedDocuments takes the same paging and sort
     * arguments without it.
     */
    suspend fun getDocuments(
        page: Int,
        pageSize: Int,
        sortBy: String,
        sortOrder: String,
        includeArchived: Boolean
    ): PaginatedDocumentsResponse<ObvaLix>

    suspend fun archiveDocument(documentId: String)

    suspend fun getArchivedDocuments(
        page: Int,
        pageSize: Int,
        sortBy: String,
        sortOrder: String
    ): PaginatedDocumentsResponse<ObvaLix>

    suspend fun deleteDocument(documentId: String)

    suspend fun unarchiveDocument(documentId: String)

    suspend fun sendNegativeFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?)

    suspend fun submitFeedback(request: DocumentFeedbackRequest?): ObvaLix

    suspend fun sendPositiveFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?)
}
