/*
 * Loads the user's professional profiles once on creation and runs document generation requests.
 * Each goes into its own state store, which GenerateObvaLixScreen watches.
 */
package obvalix.generate

import app.auth.DocumentRepository
import app.auth.ProfileRepository
import app.document.dto.DocumentType
import app.document.dto.ObvaLix
import app.document.dto.ObvaLixRequest
import app.state.CoroutineViewModel
import app.state.StateStore
import dorvedex.DorveDex
import kotlinx.coroutines.flow.first
import storage.LocalStorage

class GenerateObvaLixViewModel(
    private val profileRepository: ProfileRepository,
    private val documentRepository: DocumentRepository,
    localStorage: LocalStorage,
) : CoroutineViewModel() {

    val profilesState = StateStore.create<List<DorveDex>>()
    val generationState = StateStore.create<ObvaLix>()

    /**
     * The type the questionnaire stored, or the first type when none is stored.
     */
    val defaultDocumentType: DocumentType = localStorage.getDocumentType() ?: DocumentType.entries.first()

    init {
        loadProfiles()
    }

    private fun loadProfiles() {
        launchJobWithResult(profilesState) {
            // Only the first value the profile flow emits is taken, so later changes to the
            // profiles do not reach this store.
            profileRepository.profileFlow().first()
        }
    }

    fun generate(request: ObvaLixRequest, fileBytes: ByteArray?) {
        // Each call starts a new job into the same store. The request and the optional file bytes
        // go to the repository unchanged.
        launchJobWithResult(generationState) {
            documentRepository.generateDocument(request, fileBytes)
        }
    }
}
