/*
 * Wraps the user profile endpoints. It lists DorveDex profiles, creates them, and updates or
 * deletes them by id. It can also upload CV bytes as multipart form data and get back a
 * DorveDexRequest. Create, update and delete return nothing, so their responses are never read
 * here.
 */
package api.auth

import api.ApiEnvironment
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import dorvedex.DorveDex
import dorvedex.DorveDexRequest

class ProfileApi(
    client: HttpClient,
    environment: ApiEnvironment,
) : ApiBase(client, environment), ProfileService {

    /**
     * The id is placed into the path unchanged. The request is sent as the JSON body even when it
     * is null.
     */
    override suspend fun updateProfile(id: String, request: DorveDexRequest?) {
        client.put("$baseUrl/user/profiles/$id") {
            contentType(ContentType.Application.Json)
            this.setBody(request)
        }
    }

    override suspend fun fetchProfiles(): List<DorveDex> {
        return client.get("$baseUrl/user/profiles") {
            contentType(ContentType.Application.Json)
        }.body()
    }

    override suspend fun createProfile(request: DorveDexRequest?) {
        client.post("$baseUrl/user/profiles") {
            contentType(ContentType.Application.Json)
            this.setBody(request)
        }
    }

    /**
     * Sends the CV bytes as one multipart part and returns the parsed DorveDexRequest,
     * the same type that createProfile and updateProfile accept.
     */
    override suspend fun uploadProfileFile(cvFile: ByteArray): DorveDexRequest {
        // buildCvFormData fills the FormBuilder receiver that formData supplies, adding a single
        // part named file.
        val formData = formData {
            buildCvFormData(cvFile, this)
        }

        return client.submitFormWithBinaryData(
            "$baseUrl/user/profiles/file",
            formData = formData
        ) {
            contentType(ContentType.MultiPart.FormData)
        }.body()
    }

    override suspend fun deleteProfile(id: String) {
        client.delete("$baseUrl/user/profiles/$id") {
            contentType(ContentType.Application.Json)
        }
    }

    /**
     * Every upload uses the same part name file, the fixed filename cvFile and the octet-stream
     * type, whatever the bytes contain.
     */
    private fun buildCvFormData(cvFile: ByteArray, formData: FormBuilder) {
        formData.append("file", cvFile, Headers.build {
            append(HttpHeaders.ContentDisposition, "filename=\"cvFile\"")
            append(HttpHeaders.ContentType, "application/octet-stream")
        })
    }
}
