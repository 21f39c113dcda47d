/*
 * Edits one professional profile through a screen wrapper and a stateless view. The screen
 * collects the load, update and delete states from the view model, starts the load for the given
 * id and shows success or error dialogs. It then hands those states to the view. The view keeps
 * the form in remembered state objects, fills them when a load succeeds, and passes them to
 * section composables that edit them in place. Save builds a request in submitProfile only when
 * the title is valid; otherwise it just raises saveAttempted so the fields show their errors.
 */
package app.dorvedex

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.state.DialogStatus
import app.state.ErrorDialog
import app.state.AlertDialog
import app.state.ViewState
import app.state.getSuccessDataOrNull
import app.state.getFailureThrowableOrNull
import app.state.hasLoading
import app.state.setUninitialized
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay
import ui.common.views.RoundedTextField
import dorvedex.Language
import dorvedex.Link
import dorvedex.ProfessionalEducation
import dorvedex.ProfessionalExperience
import dorvedex.DorveDex
import dorvedex.DorveDexRequest
import dorvedex.Proficiency
import dorvedex.SpokenLanguage
import org.koin.compose.koinInject
import proposaic.composeapp.generated.resources.Res
import app.resources.educationIcon
import app.resources.workIcon
import app.resources.chatIcon
import app.resources.linkIcon
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground

/**
 * Professional Profile screen with collapsible sections, using common UI components.
 */
@Composable
fun EditDorveDexScreen(
    profileId: String,
    viewModel: DorveDexViewModel = koinInject(),
    onSaveSuccess: () -> Unit,
    onDeleteSuccess: () -> Unit,
    onBackPressed: () -> Unit
) {
    // Being enabled unconditionally, this sends every system back press to onBackPressed, the same
    // callback the collapsing toolbar receives.
    BackHandler(enabled = true, onBack = onBackPressed)

    // collectAsState recomposes this screen on every emission, so each dialog below appears or
    // disappears as soon as its flow changes.
    val profileState by viewModel.profileFlow.collectAsState()
    val saveState by viewModel.updateFlow.collectAsState()
    val deleteState by viewModel.deleteFlow.collectAsState()

    // Keyed on profileId, the load runs when the screen enters composition and again only if the
    // id changes, not on ordinary recomposition.
    LaunchedEffect(profileId) {
        viewModel.loadProfile(profileId)
    }

    // The dialog stays up while the update state holds success data. Resetting the flow in
    // onDismiss before navigating ensures a later recomposition does not show the dialog again.
    if (saveState.getSuccessDataOrNull() != null) {
        AlertDialog(
            title = "Profile Saved",
            message = "Your professional profile has been updated successfully.",
            status = DialogStatus.SUCCESS,
            onDismiss = {
                viewModel.updateFlow.setUninitialized()
                onSaveSuccess()
            }
        )
    }

    // A successful delete shows the deletion dialog.
    if (deleteState.getSuccessDataOrNull() != null) {
        // Same pattern as the save dialog: resetting the delete flow to uninitialized removes the
        // dialog before onDeleteSuccess navigates away.
        AlertDialog(
            title = "Profile Deleted",
            message = "Your professional profile has been deleted successfully.",
            status = DialogStatus.INFO,
            onDismiss = {
                viewModel.deleteFlow.setUninitialized()
                onDeleteSuccess()
            }
        )
    }

    // Each error dialog is checked on its own and clears only its own flow, so failures in more
    // than one flow can show more than one dialog at once.
    saveState.getFailureThrowableOrNull()?.let { error ->
        ErrorDialog(
            error = error,
            message = "We couldn't save your profile changes. Please try again later.",
            onDismiss = { viewModel.updateFlow.setUninitialized() }
        )
    }

    deleteState.getFailureThrowableOrNull()?.let { error ->
        ErrorDialog(
            error = error,
            message = "We couldn't delete this profile. Please try again later.",
            onDismiss = { viewModel.deleteFlow.setUninitialized() }
        )
    }

    // Dismissing a load failure resets profileFlow. The form then keeps whatever it already held,
    // because the view copies data only from a Success state.
    profileState.getFailureThrowableOrNull()?.let { error ->
        ErrorDialog(
            error = error,
            message = "We couldn't load your profile information. Please try again later.",
            onDismiss = { viewModel.profileFlow.setUninitialized() }
        )
    }

    // The view gets states and callbacks only; view model calls stay in this wrapper, so the view
    // can be driven by any ViewState values.
    EditDorveDexView(
        profileState = profileState,
        saveState = saveState,
        deleteState = deleteState,
        onSaveClick = { request ->
            viewModel.updateProfile(
                request = request
            )
        },
        onDeleteClick = { viewModel.deleteProfile() },
        onBackPressed = onBackPressed
    )
}

/**
 * Form state lives in plain remember, so it lasts only while this composable stays in composition
 * and is not restored after activity recreation.
 */
@Composable
fun EditDorveDexView(
    profileState: ViewState<DorveDex>,
    saveState: ViewState<Unit>,
    deleteState: ViewState<Unit>,
    onSaveClick: (DorveDexRequest) -> Unit,
    onDeleteClick: () -> Unit,
    onBackPressed: () -> Unit
) {
    val title = remember { mutableStateOf("") }
    val headline = remember { mutableStateOf("") }

    val experience = remember { mutableStateListOf<ProfessionalExperience>() }
    val education = remember { mutableStateListOf<ProfessionalEducation>() }
    val languages = remember { mutableStateListOf<SpokenLanguage>() }
    val links = remember { mutableStateListOf<Link>() }

    // Experience starts expanded; the other three sections start collapsed until the loaded
    // profile gives them entries.
    val expandedExperience = remember { mutableStateOf(true) }
    val expandedEducation = remember { mutableStateOf(false) }
    val expandedLanguages = remember { mutableStateOf(false) }
    val expandedLinks = remember { mutableStateOf(false) }
    // Set when Save is pressed with an invalid title and cleared by typing a non-blank title.
    // Error display in the title field and in the experience and education editors depends on it.
    val saveAttempted = remember { mutableStateOf(false) }

    // Fill the form from the loaded profile and open the sections that have entries
    LaunchedEffect(profileState) {
        // Loading and failure states leave the form untouched. Because the effect is keyed on
        // profileState, every new Success instance overwrites the form, including any edits the
        // user has already made.
        if (profileState is ViewState.Success) {
            val profile = profileState.getSuccessDataOrNull() ?: return@LaunchedEffect
            title.value = profile.title
            // A null headline becomes an empty string because the text field needs a non-null
            // value. On save, submitProfile turns a blank headline back into null.
            headline.value = profile.headline ?: ""
            // Clearing before addAll means a repeated Success replaces each list instead of
            // appending a second copy of every entry.
            experience.clear()
            experience.addAll(profile.experience)
            education.clear()
            education.addAll(profile.education)
            languages.clear()
            languages.addAll(profile.languages)
            links.clear()
            links.addAll(profile.links)
            // These checks only ever open a section. A section the user opened stays open even if
            // the loaded profile has nothing for it.
            if (profile.experience.isNotEmpty()) {
                expandedExperience.value = true
            }
            if (profile.education.isNotEmpty()) {
                expandedEducation.value = true
            }
            if (profile.languages.isNotEmpty()) {
                expandedLanguages.value = true
            }
            if (profile.links.isNotEmpty()) {
                expandedLinks.value = true
            }
        }
    }

    // Recomputed on every recomposition from the current title. Whitespace-only input such as "
    // " trims to empty and counts as invalid.
    val isTitleValid = title.value.trim().isNotEmpty()

    // The arguments are positional, so their order must match the DorveDexScaffoldContent
    // parameters. The MutableState and list objects are passed by reference so that child edits
    // write straight back into this view's state.
    DorveDexScaffoldContent(
        title,
        headline,
        experience,
        education,
        languages,
        links,
        expandedExperience,
        expandedEducation,
        expandedLanguages,
        expandedLinks,
        saveAttempted,
        isTitleValid,
        hasLoading(profileState, saveState, deleteState),
        onSaveClick,
        onDeleteClick,
        onBackPressed
    )
}

/**
 * The opt-in covers the experimental Material 3 top app bar scroll APIs used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DorveDexScaffoldContent(
    title: MutableState<String>,
    headline: MutableState<String>,
    experience: SnapshotStateList<ProfessionalExperience>,
    education: SnapshotStateList<ProfessionalEducation>,
    languages: SnapshotStateList<SpokenLanguage>,
    links: SnapshotStateList<Link>,
    expandedExperience: MutableState<Boolean>,
    expandedEducation: MutableState<Boolean>,
    expandedLanguages: MutableState<Boolean>,
    expandedLinks: MutableState<Boolean>,
    saveAttempted: MutableState<Boolean>,
    isTitleValid: Boolean,
    isLoading: Boolean,
    onSaveClick: (DorveDexRequest) -> Unit,
    onDeleteClick: () -> Unit,
    onBackPressed: () -> Unit
) {
    // The same scrollBehavior goes to the toolbar and to the list's nestedScroll, so scrolling the
    // list collapses the toolbar first and expands it again on the way back up.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The transparent container lets the mainBackground modifier show through behind the
    // sheet-styled content.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar("Edit your\nProfessional Profile", true, onBackPressed, scrollBehavior, 2)
        },
        containerColor = Color.Transparent,
        content = { innerPadding ->
            ProgressOverlay(
                isLoading,
                Modifier
                    .padding(top = innerPadding.calculateTopPadding())
                    .fillMaxSize()
                    .bottomSheetBackground()
            ) {
                // Each section is a single lazy item, so all entries of a section compose together
                // rather than lazily one by one.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(scrollBehavior.nestedScrollConnection),
                    contentPadding = PaddingValues(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 16.dp)
                ) {
                    item {
                        TitleSection(title, headline, saveAttempted, isTitleValid)
                    }
                    item {
                        ExperienceSection(experience, expandedExperience, saveAttempted)
                    }
                    item {
                        EducationSection(education, expandedEducation, saveAttempted)
                    }
                    item {
                        LanguagesSection(languages, expandedLanguages)
                    }
                    item {
                        LinkSection(links, expandedLinks)
                    }
                    // The actions read the same lists and states that the editors mutate, so Save
                    // submits exactly what is on screen at the moment of the click.
                    item {
                        SaveAndDeleteActions(
                            isTitleValid,
                            experience,
                            education,
                            languages,
                            links,
                            title,
                            headline,
                            saveAttempted,
                            onSaveClick,
                            onDeleteClick
                        )
                    }
                }
            }
        }
    )
}


/**
 * isError checks the title directly while errorMessage uses isTitleValid. Both rely on the same
 * trimmed-empty test, so the red state and the message appear together.
 */
@Composable
internal fun TitleSection(
    title: MutableState<String>,
    headline: MutableState<String>,
    saveAttempted: MutableState<Boolean>,
    isTitleValid: Boolean
) {
    RoundedTextField(
        value = title.value,
        onValueChange = {
            title.value = it
            if (it.isNotBlank()) {
                // Only a non-blank edit clears the flag. Erasing the title after a failed save
                // keeps the error showing until real text is typed.
                saveAttempted.value = false
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = "Enter Title",
        leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
        isError = saveAttempted.value && title.value.trim().isEmpty(),
        errorMessage = if (saveAttempted.value && !isTitleValid) "Title is required" else null,
    )

    RoundedTextField(
        value = headline.value,
        onValueChange = { headline.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = "Enter headline (optional)",
        leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
        singleLine = false,
    )

    Spacer(modifier = Modifier.height(18.dp))
}

@Composable
internal fun ExperienceSection(
    experience: SnapshotStateList<ProfessionalExperience>,
    expanded: MutableState<Boolean>,
    saveAttempted: MutableState<Boolean>
) {
    ExpandableSection(
        title = "Experience",
        expanded = expanded.value,
        onToggle = { expanded.value = !expanded.value },
        icon = Res.drawable.workIcon,
    ) {
        // When this block runs with an empty list, it adds one blank entry so the editor always
        // has a row to edit. submitProfile drops that entry again, because its position, company
        // and description are blank.
        if (experience.isEmpty()) {
            experience.add(
                ProfessionalExperience(
                    position = "",
                    company = "",
                    startDate = null,
                    endDate = null,
                    isCurrent = false,
                    description = ""
                )
            )
        }
        // The editor gets saveAttempted as a plain Boolean. It recomposes when the flag changes
        // but cannot reset it.
        ExperienceEditor(experience, saveAttempted.value)
    }

    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
internal fun EducationSection(
    education: SnapshotStateList<ProfessionalEducation>,
    expanded: MutableState<Boolean>,
    saveAttempted: MutableState<Boolean>
) {
    ExpandableSection(
        title = "Education",
        expanded = expanded.value,
        onToggle = { expanded.value = !expanded.value },
        icon = Res.drawable.educationIcon,
    ) {
        // Same placeholder pattern as experience. submitProfile keeps an education entry only if
        // its institution or degree is non-blank, so an entry with only a description, for example
        // "x", is dropped.
        if (education.isEmpty()) {
            education.add(
                ProfessionalEducation(
                    institutionName = "",
                    degree = "",
                    startDate = null,
                    endDate = null,
                    description = ""
                )
            )
        }
        EducationEditor(education, saveAttempted.value)
    }

    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
internal fun LanguagesSection(languages: SnapshotStateList<SpokenLanguage>, expanded: MutableState<Boolean>) {
    ExpandableSection(
        title = "Languages",
        expanded = expanded.value,
        onToggle = { expanded.value = !expanded.value },
        icon = Res.drawable.chatIcon,
    ) {
        // Unlike the other placeholders, this one is not blank. submitProfile copies languages
        // without filtering, so once this block has run on a profile with no languages, an
        // English/Beginner entry is included in the saved request.
        if (languages.isEmpty()) {
            languages.add(SpokenLanguage(language = Language.ENGLISH, proficiency = Proficiency.BEGINNER))
        }
        LanguagesEditor(languages)
    }

    Spacer(modifier = Modifier.height(16.dp))
}

@Composable
internal fun LinkSection(links: SnapshotStateList<Link>, expanded: MutableState<Boolean>) {
    ExpandableSection(
        title = "Link",
        expanded = expanded.value,
        onToggle = { expanded.value = !expanded.value },
        icon = Res.drawable.linkIcon,
    ) {
        if (links.isEmpty()) {
            // A blank label and url pair is removed again by the link filter in submitProfile.
            links.add(Link(label = "", url = ""))
        }
        LinksEditor(links)
    }

    Spacer(modifier = Modifier.height(32.dp))
}

@Composable
private fun SaveAndDeleteActions(
    isTitleValid: Boolean,
    experience: List<ProfessionalExperience>,
    education: List<ProfessionalEducation>,
    languages: List<SpokenLanguage>,
    links: List<Link>,
    title: MutableState<String>,
    headline: MutableState<String>,
    saveAttempted: MutableState<Boolean>,
    onSaveClick: (DorveDexRequest) -> Unit,
    onDeleteClick: () -> Unit
) {
    // The click handler uses the isTitleValid computed in the current composition. That value is
    // refreshed on every title change, so the check matches the visible text.
    GradientButton(
        text = "Save Changes",
        modifier = Modifier.fillMaxWidth(),
        onClick = {
            if (isTitleValid) {
                submitProfile(experience, education, languages, links, onSaveClick, title, headline)
            } else {
                // An invalid title sends no request; the only effect is raising the flag that
                // turns on error display.
                saveAttempted.value = true
            }
        },
    )

    Spacer(modifier = Modifier.height(8.dp))

    // Because clickable comes before padding in the modifier chain, the 18dp vertical padding is
    // part of the tap area for Delete Profile.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onDeleteClick() }
            .padding(vertical = 18.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "Delete Profile",
            color = MaterialTheme.colorScheme.error,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    Spacer(modifier = Modifier.height(40.dp))
}

/**
 * This is a plain function rather than a composable, so the click handler can call it. It reads
 * title and headline at the moment of the call.
 */
internal fun submitProfile(
    experience: List<ProfessionalExperience>,
    education: List<ProfessionalEducation>,
    languages: List<SpokenLanguage>,
    links: List<Link>,
    onSaveClick: (DorveDexRequest) -> Unit,
    title: MutableState<String>,
    headline: MutableState<String>
) {
    // The title is sent untrimmed, even though validity is checked on the trimmed text. A blank
    // headline becomes null. Entries are kept only if one of their key fields is non-blank. For
    // example, an experience entry with only a company filled in is kept, and a link with label
    // "" and url "  " is dropped. Languages are copied as they are.
    val request = DorveDexRequest(
        title = title.value,
        headline = headline.value.takeIf { it.isNotBlank() },
        experience = experience.filter { it.position.isNotBlank() || it.company.isNotBlank() || it.description.isNotBlank() },
        education = education.filter { it.institutionName.isNotBlank() || it.degree.isNotBlank() },
        languages = languages.toList(),
        links = links.filter { it.label.isNotBlank() || it.url.isNotBlank() }
    )

    // In EditDorveDexScreen, this callback forwards the request to viewModel.updateProfile, and
    // the outcome comes back through updateFlow as the save dialogs.
    onSaveClick(request)
}
