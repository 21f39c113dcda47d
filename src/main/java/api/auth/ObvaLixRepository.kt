/*
 * Calls a remote document service under baseUrl/professionaldocuments to generate documents, list
 * them in pages, archive, unarchive and delete them, and send feedback. Each method issues one
 * request through the Ktor client. Methods with a return type decode the response body with
 * body(), and the Unit methods do not read the response. The client is passed up to ApiBase, and
 * baseUrl and json are used here without being declared in this class.
 */
package api.auth

import app.document.dto.DocumentFeedbackRequest
import app.document.dto.FeedbackMessageRequest
import app.document.dto.PaginatedDocumentsResponse
import app.document.dto.ObvaLix
import app.document.dto.ObvaLixRequest
import api.ApiEnvironment
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

class ObvaLixRepository(
    client: HttpClient,
    environment: ApiEnvironment
) : ApiBase(client, environment), DocumentApi {
    /**
     * Sends one multipart request and decodes a ObvaLix from the response body.
     */
    override suspend fun generateDocument(document: ObvaLixRequest, inputFile: ByteArray?): ObvaLix = client.post("$baseUrl/professionaldocuments/generate") {
        setBody(MultiPartFormDataContent(formData {
                // The request part is encoded to a JSON string with an explicit serializer and
                // given its own application/json Content-Type, so it arrives as a separate JSON
                // part next to the binary file.
                append("request", json.encodeToString(ObvaLixRequest.serializer(), document), Headers.build {
                    append(HttpHeaders.ContentType, ContentType.Application.Json.toString())
                })
                // The file part is added only when inputFile is non-null, so a null input sends a
                // form with the request part alone.
                inputFile?.let {
                    append("file", it, Headers.build {
                        // Every upload uses the same fixed filename, whatever bytes are supplied.
                        append(HttpHeaders.ContentDisposition, "filename=\"jobDescription\"")
                        append(HttpHeaders.ContentType, "application/octet-stream")
                    })
                }
            })
        )
        contentType(ContentType.MultiPart.FormData)
    }.body()

    override suspend fun getDocuments(
        page: Int,
        pageSize: Int,
        sortBy: String,
        sortOrder: String,
        includeArchived: Boolean
    ): PaginatedDocumentsResponse<ObvaLix> = client.get("$baseUrl/professionaldocuments") {
        // The arguments go into the query string, not the body. For example, getDocuments(2, 20,
        // "date", "desc", false) requests
        // ?page=2&pageSize=20&sortBy=date&sortOrder=desc&includeArchived=false.
        contentType(ContentType.Application.Json)
        parameter("page", page)
        parameter("pageSize", pageSize)
        parameter("sortBy", sortBy)
        parameter("sortOrder", sortOrder)
        parameter("includeArchived", includeArchived)
    }.body()

    /**
     * The documentId is inserted into the path unescaped, so callers must pass a value that is
     * valid as a single path segment.
     */
    override suspend fun archiveDocument(documentId: String): Unit {
        client.post("$baseUrl/professionaldocuments/$documentId/archive") {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Takes no includeArchived flag, because the /archived path itself selects the archived set.
     */
    override suspend fun getArchivedDocuments(
        page: Int,
        pageSize: Int,
        sortBy: String,
        sortOrder: String
    ): PaginatedDocumentsResponse<ObvaLix>  = client.get("$baseUrl/professionaldocuments/archived") {
        contentType(ContentType.Application.Json)
        parameter("page", page)
        parameter("pageSize", pageSize)
        parameter("sortBy", sortBy)
        parameter("sortOrder", sortOrder)
    }.body()

    override suspend fun deleteDocument(documentId: String): Unit {
        client.delete("$baseUrl/professionaldocuments/$documentId") {
            contentType(ContentType.Application.Json)
        }
    }

    override suspend fun unarchiveDocument(documentId: String): Unit {
        client.post("$baseUrl/professionaldocuments/$documentId/unarchive") {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * The feedback message may be null and is passed to setBody unchanged. No result is decoded.
     */
    override suspend fun sendNegativeFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?) :Unit {
        client.post("$baseUrl/professionaldocuments/$documentId/negativefeedback") {
            contentType(ContentType.Application.Json)
            setBody(feedbackMessage)
        }
    }

    /**
     * Unlike the per-document feedback calls, this posts to one shared path and decodes a
     * ObvaLix from the reply.
     */
    override suspend fun submitFeedback(request: DocumentFeedbackRequest?) :ObvaLix = client.post("$baseUrl/professionaldocuments/feedback") {
        contentType(ContentType.Application.Json)
        setBody(request)
    }.body()

    /**
     * Uses the same request shape as sendNegativeFeedback and differs only in the final path
     * segment.
     */
    override suspend fun sendPositiveFeedback(documentId: String, feedbackMessage: FeedbackMessageRequest?):Unit {
        client.post("$baseUrl/professionaldocuments/$documentId/positivefeedback") {
            contentType(ContentType.Application.Json)
            setBody(feedbackMessage)
        }
    }
}
