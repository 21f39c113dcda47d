package app.dorvedex

import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.getSuccessData
import dorvedex.DorveDexRequest

class DorveDexViewModel(
    private val dorveDexRepository: ProfileRepository
) : CoroutineViewModel() {

    /**
     * Three stores so fetching, loading and updating report their results independently.
     */
    val profileFlow = StateStore.create<ProfileState>()
    val updateFlow = StateStore.create<ProfileState>()
    val fetchFlow = StateStore.create<ProfileState>()

    fun loadProfile() {
        // Reads the id from profileFlow, so fetchProfileById must have succeeded first.
        launchJobWithResult(fetchFlow) {
            dorveDexRepository.updateProfileValue(getSuccessData(profileFlow.value).id)
        }
    }

    fun fetchProfileById(profileId: String) {
        launchJobWithResult(profileFlow) {
            // A missing profile becomes an exception rather than a null success.
            dorveDexRepository.findByKey(profileId) ?: throw NoSuchElementException("No professional profile found with ID: $profileId")
        }
    }

    fun updateProfile(updatedProfile: DorveDexRequest) {
        launchJobWithResult(updateFlow) {
            dorveDexRepository.updateProfileDetails(getSuccessData(profileFlow.value).id, updatedProfile)
        }
    }
}
