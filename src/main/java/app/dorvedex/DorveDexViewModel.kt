/*
 * Holds one professional profile for a screen: loadProfile looks it up by id, and deleteProfile
 * and updateProfile then act on the id of that loaded profile. Each call runs one repository
 * operation through launchJobWithResult and reports into its own StateStore.
 */
package app.dorvedex

import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.getSuccessData
import dorvedex.DorveDex
import dorvedex.DorveDexRequest

class DorveDexViewModel(
    private val dorveDexRepository: ProfileRepository
) : CoroutineViewModel() {

    /**
     * Three stores so loading, updating and deleting report their results independently.
     */
    val profileFlow = StateStore.create<DorveDex>()
    val updateFlow = StateStore.create<Unit>()
    val deleteFlow = StateStore.create<Unit>()

    fun deleteProfile() {
        // Reads the id from profileFlow, so loadProfile must have succeeded first.
        launchJobWithResult(deleteFlow) {
            dorveDexRepository.deleteProfile(profileFlow.value.getSuccessData().id)
        }
    }

    fun loadProfile(profileId: String) {
        launchJobWithResult(profileFlow) {
            // A null from findByKey becomes a NoSuchElementException carrying the requested id, so
            // a missing profile ends the job with an exception instead of yielding null.
            dorveDexRepository.findByKey(profileId) ?: throw NoSuchElementException("No professional profile found with ID: $profileId")
        }
    }

    fun updateProfile(request: DorveDexRequest) {
        launchJobWithResult(updateFlow) {
            dorveDexRepository.updateProfile(profileFlow.value.getSuccessData().id, request)
        }
    }
}
