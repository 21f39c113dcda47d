/*
 * Publishes the repository's profile flow as a success state. Collection starts in init, so the
 * list is kept up to date from creation for as long as the launched job runs.
 */
package app.dorvedex

import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.setSuccess
import dorvedex.DorveDex

class ProfessionalProfilesViewModel(
    private val profileRepository: ProfileRepository
) : CoroutineViewModel() {

    val profilesState = StateStore.create<List<DorveDex>>()

    init {
        observeProfiles()
    }

    /**
     * A failed fetch ends the job with the error; later saves and deletes reach the list through
     * the repository's cache.
     */
    private fun observeProfiles() {
        profilesState.launchJob {
            profileRepository.profileFlow().collect { profilesState.setSuccess(it) }
        }
    }
}
