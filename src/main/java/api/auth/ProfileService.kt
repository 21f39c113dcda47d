/*
 * Declares the profile calls: list, create, update and delete by id, plus an upload that turns CV
 * bytes into a DorveDexRequest.
 */
package api.auth

import dorvedex.DorveDex
import dorvedex.DorveDexRequest

/**
 * The profile calls of the server; ProfileApi implements them over HTTP.
 */
interface ProfileService {
    suspend fun fetchProfiles(): List<DorveDex>

    suspend fun createProfile(request: DorveDexRequest?)

    suspend fun updateProfile(id: String, request: DorveDexRequest?)

    suspend fun deleteProfile(id: String)

    suspend fun uploadProfileFile(cvFile: ByteArray): DorveDexRequest
}
