/*
 * Caches the profile list from ProfileApi in a MutableStateFlow and exposes it as a flow of
 * non-null lists. The list is loaded from the API under the mutex on the first profileFlow call,
 * on a forced call, or after clearProfile has reset the cache. Create, update and delete call the
 * API and then reload the cache, so collectors receive the new list. Collectors see an empty list
 * while the cache is null.
 */
package app.auth

import api.auth.ProfileApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import dorvedex.DorveDex
import dorvedex.DorveDexRequest

class ProfileRepository(
    private val profileApi: ProfileApi,
) {
    private val mutex = Mutex()
    private val profileState = MutableStateFlow<List<DorveDex>?>(null)

    /**
     * The mutex makes concurrent callers wait for each other, so a second caller finds the state
     * already filled and skips its own fetch unless force is set.
     */
    suspend fun profileFlow(force: Boolean = false): Flow<List<DorveDex>> {
        mutex.withLock {
            if (profileState.value == null || force) {
                profileState.value = profileApi.fetchProfiles()
            }
        }
        return ProfileFlowWrapper(profileState)
    }

    suspend fun uploadProfileFile(cvFile: ByteArray) = profileApi.uploadProfileFile(cvFile)

    private suspend fun refreshProfileState() {
        mutex.withLock {
            profileState.value = profileApi.fetchProfiles()
        }
    }

    suspend fun createProfile(profile: DorveDexRequest) {
        profileApi.createProfile(profile)
        // The cache is reloaded only if the API call above did not throw.
        refreshProfileState()
    }

    fun clearProfile() { profileState.value = null }

    suspend fun deleteProfile(profileId: String) {
        profileApi.deleteProfile(profileId)
        refreshProfileState()
    }

    suspend fun updateProfile(profileId: String, profile: DorveDexRequest) {
        profileApi.updateProfile(profileId, profile)
        refreshProfileState()
    }

    suspend fun findByKey(id: String): DorveDex? {
        // The list is loaded on the first call, then the current snapshot is searched, giving null
        // when no profile has this id.
        return profileFlow().first().find { it.id == id }
    }

    // Exposes the cached profiles, emitting an empty list while nothing is loaded.
    private class ProfileFlowWrapper(
        private val upstream: Flow<List<DorveDex>?>,
    ) : Flow<List<DorveDex>> {
        override suspend fun collect(collector: FlowCollector<List<DorveDex>>) {
            upstream.collect(ProfileListCollector(collector))
        }

        private class ProfileListCollector(
            private val downstream: FlowCollector<List<DorveDex>>,
        ) : FlowCollector<List<DorveDex>?> {
            override suspend fun emit(value: List<DorveDex>?) {
                downstream.emit(value ?: emptyList())
            }
        }
    }
}
