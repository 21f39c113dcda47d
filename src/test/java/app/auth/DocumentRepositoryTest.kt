/*
 * Tests DocumentRepository against an in-memory DocumentApi and real LocalStorage under
 * Robolectric. It covers paging in the stored sort order, optimistic archive and delete with
 * rollback when the server refuses, and selection among loaded documents. FakeApi logs every list
 * query and can hold archive and delete on a deferred gate, which lets a test observe the list
 * between the local change and the server's answer.
 */
package app.auth

import android.app.Application
import api.auth.DocumentApi
import app.document.dto.DocumentFeedbackRequest
import app.document.dto.DocumentType
import app.document.dto.FeedbackMessageRequest
import app.document.dto.ObvaLix
import app.document.dto.ObvaLixRequest
import app.document.dto.PaginatedDocumentsResponse
import app.model.SortOrder
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.yield
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.LocalStorage

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentRepositoryTest {
    /**
     * Document i has id "d$i" and timestamps of i seconds, so ids and dates rise together with the
     * index.
     */
    private fun doc(i: Int, archived: Boolean = false) = ObvaLix(
        "d$i", DocumentType.COVER_LETTER, "Doc $i", emptyList(),
        Instant.fromEpochMilliseconds(i * 1000L), Instant.fromEpochMilliseconds(i * 1000L), archived,
    )

    /** Serves pages of its documents; `gate`, when set, holds archive/delete until completed or failed. */
    private class FakeApi(val docs: MutableList<ObvaLix>) : DocumentApi {
        // Each entry has the form page/pageSize/sortBy/sortOrder/includeArchived, which lets the
        // tests compare exact query sequences.
        val queries = mutableListOf<String>()
        var gate: CompletableDeferred<Unit>? = null

        // With 45 documents and a page size of 20, page 3 drops 40 and takes 5, and totalPages is
        // (45 + 19) / 20 = 3. An empty list still reports one page. The fixed 3 is the value the
        // paging test reads back as remainingGenerations.
        private fun page(list: List<ObvaLix>, page: Int, pageSize: Int) = PaginatedDocumentsResponse(
            list.drop((page - 1) * pageSize).take(pageSize), page, maxOf(1, (list.size + pageSize - 1) / pageSize),
            list.size.toLong(), 3, Instant.fromEpochMilliseconds(86_400_000),
        )

        override suspend fun getDocuments(page: Int, pageSize: Int, sortBy: String, sortOrder: String, includeArchived: Boolean): PaginatedDocumentsResponse<ObvaLix> {
            queries += "$page/$pageSize/$sortBy/$sortOrder/$includeArchived"
            // Sort arguments and includeArchived are only logged. The result is always the
            // unarchived documents in list order, so an archived document disappears on the next
            // load.
            return page(docs.filter { !it.isArchived }, page, pageSize)
        }

        override suspend fun getArchivedDocuments(page: Int, pageSize: Int, sortBy: String, sortOrder: String) =
            page(docs.filter { it.isArchived }, page, pageSize)

        override suspend fun archiveDocument(documentId: String) {
            // A completed gate lets the change through. A gate completed exceptionally makes await
            // throw before the documents are touched, which stands in for a server refusal.
            gate?.await()
            docs.replaceAll { if (it.id == documentId) it.copy(isArchived = true) else it }
        }

        override suspend fun deleteDocument(documentId: String) {
            gate?.await()
            docs.removeAll { it.id == documentId }
        }

        override suspend fun unarchiveDocument(documentId: String) = Unit
        override suspend fun generateDocument(document: ObvaLixRequest, inputFile: ByteArray?) = error("unused")
        override suspend fun submitFeedback(request: DocumentFeedbackRequest?) = error("unused")
        override suspend fun sendNegativeFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?) = Unit
        override suspend fun sendPositiveFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?) = Unit
    }

    /**
     * The repository reads the sort order from this storage, so saving a SortOrder here changes
     * the next query it sends.
     */
    private val storage = LocalStorage(RuntimeEnvironment.getApplication())

    @Test
    fun pagesTwentyAtATimeInTheStoredSortOrder() = runTest {
        storage.saveSortOrder(SortOrder.ALPHABETICAL)
        val api = FakeApi((1..45).map { doc(it) }.toMutableList())
        val repository = DocumentRepository(api, storage)

        assertEquals(20, repository.observePagedDocuments().first().items.size)
        assertEquals(40, repository.observePagedDocuments(loadMore = true).first().items.size)
        val last = repository.observePagedDocuments(loadMore = true).first()
        assertEquals(45, last.items.size)
        assertEquals(3, last.currentPage)
        assertEquals(45L, last.totalCount)
        // The query log still holds three entries after this fourth load-more past the last page.
        repository.observePagedDocuments(loadMore = true)
        assertEquals(listOf("1/20/title/asc/false", "2/20/title/asc/false", "3/20/title/asc/false"), api.queries)
        assertEquals(3, repository.paginationInfo.value?.remainingGenerations)

        storage.saveSortOrder(SortOrder.DATE_ASCENDING)
        // reset starts again from page 1 and reads the sort order afresh, here date/asc.
        assertEquals(20, repository.observePagedDocuments(reset = true).first().items.size)
        assertEquals("1/20/date/asc/false", api.queries.last())
    }

    @Test
    fun archiveRemovesAtOnceAndRollsBackWhenTheServerRefuses() = runTest {
        val api = FakeApi((1..3).map { doc(it) }.toMutableList())
        val repository = DocumentRepository(api, storage)
        val list = repository.observePagedDocuments()

        val gate = CompletableDeferred<Unit>().also { api.gate = it }
        // The archive waits at the gate, so the assertions below see only the repository's local
        // change.
        val archiving = async { repository.toggleArchived("d2") }
        // yield lets the async block run until it suspends on the gate.
        yield()
        // The document is already gone and the total has dropped from 3 to 2 before the server has
        // answered.
        assertEquals(listOf("d1", "d3"), list.first().items.map { it.id })
        assertEquals(2L, list.first().totalCount)
        gate.complete(Unit)
        archiving.await()
        assertEquals(listOf("d1", "d3"), list.first().items.map { it.id })

        // The gate has already failed, so the delete throws at once. runBlocking makes the suspend
        // call inside the non-suspending lambda that assertThrows takes.
        api.gate = CompletableDeferred<Unit>().apply { completeExceptionally(IllegalStateException("refused")) }
        assertThrows(IllegalStateException::class.java) { kotlinx.coroutines.runBlocking { repository.deleteDocument("d1") } }
        // After the rollback d1 is back and the total is 2 again. Only membership is compared, not
        // position.
        assertEquals(setOf("d1", "d3"), list.first().items.map { it.id }.toSet())
        assertEquals(2L, list.first().totalCount)
    }

    @Test
    fun selectsALoadedDocumentById() = runTest {
        val repository = DocumentRepository(FakeApi(mutableListOf(doc(1), doc(2))), storage)
        repository.observePagedDocuments()

        // Selection looks up ids among the documents already loaded. An unknown id selects
        // nothing, and clearSelection empties a selection that was made.
        repository.selectDocument("d2")
        assertEquals("d2", repository.getSelectedDocument().value?.id)
        repository.selectDocument("missing")
        assertNull(repository.getSelectedDocument().value)
        repository.selectDocument("d1")
        repository.clearSelection()
        assertNull(repository.getSelectedDocument().value)
    }
}
