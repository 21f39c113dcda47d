/*
 * Backs the profile upload screen: submitRequest creates a profile from a finished request, while
 * uploadFile sends raw file bytes and gets back a DorveDexRequest.
 */
package app.dorvedex

import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.ViewState
import dorvedex.DorveDexRequest

class ProfileUploadViewModel(
    private val profileRepository: ProfileRepository
) : CoroutineViewModel() {

    val requestState = StateStore<Unit>(ViewState.Uninitialized)
    /**
     * Kept apart from requestState so a CV upload result never overwrites the request result.
     */
    val uploadState = StateStore.create<DorveDexRequest>()

    fun submitRequest(request: DorveDexRequest) {
        launchJobWithResult(requestState) {
            profileRepository.createProfile(request)
        }
    }

    /**
     * The repository's DorveDexRequest for these bytes goes to uploadState; uploadFile never calls
     * createProfile, so creating the profile still takes a separate submitRequest call.
     */
    fun uploadFile(file: ByteArray) {
        launchJobWithResult(uploadState) {
            profileRepository.uploadProfileFile(file)
        }
    }
}
