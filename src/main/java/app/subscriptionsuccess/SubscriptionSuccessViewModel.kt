package app.subscriptionsuccess

import androidx.lifecycle.viewModelScope
import app.auth.ProfileRepository
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.setSuccess
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SubscriptionSuccessViewModel(
    private val dorveDexRepository: ProfileRepository
) : CoroutineViewModel() {

    // State for user profiles
    val profilesState = StateStore.buildInitial<List<Any>>()

    init {
        observeProfiles()
    }

    private fun observeProfiles() {
        // profileFlow() returns a flow, and each emission replaces the whole list. launchIn
        // returns right away, and collection stops when viewModelScope is cancelled.
        launchJob(profilesState) {
            dorveDexRepository.profileFlow()
                .onEach { profiles ->
                    profilesState.setSuccess(profiles)
                }
                .launchIn(viewModelScope)
        }
    }
}
