/*
 * Builds the add-profile form. Local Compose state holds the title, the headline and four entry
 * lists, and the section composables edit those lists in place. A picked CV goes through
 * ProfileFileLoadCoroutine to viewModel.uploadFile, and when uploadState succeeds the returned
 * profile overwrites the form. Save Profile hands the fields to submitProfile with
 * viewModel::submitRequest, and a successful requestState calls onSaveSuccess. Each state is reset
 * to uninitialized once it has been acted on, so its effect or error dialog does not fire again.
 */
package app.dorvedex

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.state.ErrorDialog
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.isSuccess
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground
import dorvedex.Link
import dorvedex.ProfessionalEducation
import dorvedex.ProfessionalExperience
import dorvedex.SpokenLanguage
import filepicker.PickerMode
import filepicker.PickerType
import filepicker.rememberFilePickerLauncher
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import ui.common.views.CollapsingToolbar
import ui.common.views.GradientButton
import ui.common.views.ProgressOverlay

/**
 * The profile form of the edit screen without Delete. Save creates the profile; an uploaded CV is
 * read by the server and fills the form.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddDorveDexScreen(
    viewModel: ProfileUploadViewModel = koinInject(),
    onSaveSuccess: () -> Unit,
    onBackPressed: () -> Unit
) {
    // requestState follows the save and uploadState the CV read. collectAsState recomposes the
    // screen on each change, which also restarts the LaunchedEffects keyed on them.
    val requestState by viewModel.requestState.collectAsState()
    val uploadState by viewModel.uploadState.collectAsState()
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // Form state is kept with remember in this composition only. The lists are snapshot lists, so
    // in-place edits by the section editors trigger recomposition.
    val title = remember { mutableStateOf("") }
    val headline = remember { mutableStateOf("") }
    val experience = remember { mutableStateListOf<ProfessionalExperience>() }
    val education = remember { mutableStateListOf<ProfessionalEducation>() }
    val languages = remember { mutableStateListOf<SpokenLanguage>() }
    val links = remember { mutableStateListOf<Link>() }
    // Experience starts open and the other sections start closed; an upload can open more sections
    // but never closes one.
    val expandedExperience = remember { mutableStateOf(true) }
    val expandedEducation = remember { mutableStateOf(false) }
    val expandedLanguages = remember { mutableStateOf(false) }
    val expandedLinks = remember { mutableStateOf(false) }
    // Stays false until Save is pressed with a blank title. After that the title, experience and
    // education sections receive true and show their field errors.
    val saveAttempted = remember { mutableStateOf(false) }
    // The title is trimmed first, so a title of only spaces counts as empty and blocks the save.
    val isTitleValid = title.value.trim().isNotEmpty()

    // Only the first picked file is sent.
    val filePicker = rememberFilePickerLauncher(PickerMode.Single, PickerType.File) { files ->
        coroutineScope.launch {
            try {
                // The callback hands the read bytes to the view model, whose uploadState then
                // drives the upload effect below.
                with(ProfileFileLoadCoroutine(files, context) { bytes -> viewModel.uploadFile(bytes) }) {
                    runSuspend()
                }
            } catch (e: Exception) {
                // A file that cannot be read is ignored
            }
        }
    }

    LaunchedEffect(requestState) {
        if (requestState.isSuccess()) {
            // The state is reset before navigating, so a later run of this effect with the same
            // state store does not call onSaveSuccess a second time.
            viewModel.requestState.setUninitialized()
            onSaveSuccess()
        }
    }

    // The profile the server read from the CV replaces the form, and the sections with entries open.
    LaunchedEffect(uploadState) {
        // Only a success fills the form; loading, failure and uninitialized states return at once.
        val profile = uploadState.getSuccessDataOrNull() ?: return@LaunchedEffect
        title.value = profile.title
        // A profile without a headline leaves the field empty.
        headline.value = profile.headline ?: ""
        // clear followed by addAll replaces the entries instead of appending them to what the user
        // had typed.
        experience.clear()
        experience.addAll(profile.experience)
        education.clear()
        education.addAll(profile.education)
        languages.clear()
        languages.addAll(profile.languages)
        links.clear()
        links.addAll(profile.links)
        // The OR keeps an open section open. For example, experience starts true and stays true
        // even when the CV has none, while education starts false and opens only if the CV has at
        // least one entry.
        expandedExperience.value = expandedExperience.value || profile.experience.isNotEmpty()
        expandedEducation.value = expandedEducation.value || profile.education.isNotEmpty()
        expandedLanguages.value = expandedLanguages.value || profile.languages.isNotEmpty()
        expandedLinks.value = expandedLinks.value || profile.links.isNotEmpty()
        // Resetting stops this result from being applied again over later edits. It also changes
        // uploadState, which restarts this effect and cancels its coroutine.
        viewModel.uploadState.setUninitialized()
        // Launched in the screen's scope rather than the effect's, because the reset above cancels
        // the effect and would cancel a child coroutine before the snackbar ran.
        coroutineScope.launch {
            with(SnackbarAutofillCoroutine(snackbarHostState, listState)) { runSuspend() }
        }
    }

    // The dialog stays while the save state is a failure. Dismissing resets the state, which
    // removes the dialog on the next composition.
    requestState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "We couldn't save your profile. Please try again later.",
            onDismissRequest = { viewModel.requestState.setUninitialized() }
        )
    }

    // A failed CV read uses the same pattern; both dialogs are composed at once when both states
    // have failed.
    uploadState.getFailureThrowableOrNull()?.let { throwable ->
        ErrorDialog(
            throwable = throwable,
            message = "We couldn't read your CV. Please try again later.",
            onDismissRequest = { viewModel.uploadState.setUninitialized() }
        )
    }

    // The container is transparent so the mainBackground modifier shows through. Inside it, the
    // progress overlay shows while either the save or the upload is loading.
    Scaffold(
        modifier = Modifier.mainBackground(),
        topBar = {
            CollapsingToolbar("Add your\nProfessional Profile", true, onBackPressed, scrollBehavior, 2)
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState, snackbar = AddDorveDexScreenSingletons.snackbarLambda)
        },
        containerColor = Color.Transparent
    ) { innerPadding ->
        ProgressOverlay(
            visible = hasLoading(requestState, uploadState),
            modifier = Modifier
                .padding(top = innerPadding.calculateTopPadding())
                .fillMaxSize()
                .bottomSheetBackground()
        ) {
            // nestedScroll feeds the list's scrolling into scrollBehavior, so scrolling the
            // content collapses the toolbar and scrolling back to the top expands it.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollBehavior.nestedScrollConnection),
                contentPadding = PaddingValues(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 16.dp)
            ) {
                // Each section is a single lazy item, so a section with many entries is composed
                // as one unit.
                item {
                    UploadCvButton(onClick = { filePicker.launch() })
                }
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
                item {
                    GradientButton(
                        text = "Save Profile",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            if (isTitleValid) {
                                // Only the title is checked here before the fields go to
                                // submitProfile; saveAttempted stays as it was.
                                submitProfile(experience, education, languages, links, viewModel::submitRequest, title, headline)
                            } else {
                                saveAttempted.value = true
                            }
                        }
                    )
                    // This space below the button adds to the list's 16.dp bottom content padding.
                    Spacer(modifier = Modifier.height(40.dp))
                }
            }
        }
    }
}

/**
 * The whole bordered row is the tap target. A 100.dp corner radius is more than half the row's
 * height, so both ends are fully round.
 */
@Composable
private fun UploadCvButton(onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(100.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AddDorveDexScreenSingletons.attachIconLambda()
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = "Upload your CV to fill the form",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
    // The spacer is part of the same lazy item and separates the button from the title section.
    Spacer(modifier = Modifier.height(24.dp))
}
