/*
 * Builds the form screen for generating a document from a chosen profile, a document type, a job
 * description or attached file, an optional example and optional notes. All inputs live in
 * remembered Compose state inside this one composable. Validation is derived from that state on
 * every recomposition, but errors appear only after the first failed Generate tap. A valid tap
 * passes the assembled request and any attached bytes to onGenerateClick. The file picker reads
 * the chosen file in a coroutine and writes the name and bytes back into the same state, and the
 * loading overlay follows generationState supplied by the caller.
 */
package obvalix.generate

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.common.views.RoundedTextField
import ui.common.views.CollapsingToolbar
import ui.common.views.DropdownField
import ui.common.views.DocumentGenerationProgressOverlay
import ui.common.views.GradientButton
import app.document.dto.DocumentType
import app.document.dto.ObvaLixRequest as GenerateProfessionalDocumentRequest
import filepicker.PickerMode
import filepicker.PickerType
import filepicker.rememberFilePickerLauncher
import filesupport.getFileNameOf
import filesupport.readFileBytes
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.painterResource
import androidx.compose.ui.platform.LocalContext
import dorvedex.DorveDex as ProfessionalProfileEntity
import proposaic.composeapp.generated.resources.Res
import app.resources.attachIcon
import app.resources.closeIcon
import app.state.ViewState
import app.state.ThrowableErrorDialog
import app.state.hasLoading
import app.ui.theme.horizontalGradientBrush
import app.ui.theme.bottomSheetBackground
import app.ui.theme.mainBackground

/**
 * Renders the generate form, keeping every field in local state and reporting a submission only
 * through onGenerateClick, so the caller owns the actual generation and the state that drives the
 * overlay.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenerateObvaLixView(
    professionalProfiles: List<ProfessionalProfileEntity>,
    defaultDocumentType: DocumentType,
    defaultJobDescription: String? = null,
    generationState: ViewState<*>,
    onGenerateClick: (GenerateProfessionalDocumentRequest, ByteArray?) -> Unit,
    onBackPressed: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // The initial value is the first profile, or null when the list is empty. The empty case
    // blocks submission until a profile is chosen. Because remember has no key, a later change to
    // professionalProfiles does not reset the selection, and the same holds for the two defaults
    // below.
    var selectedProfile by remember { mutableStateOf(professionalProfiles.firstOrNull()) }
    var documentType by remember { mutableStateOf(defaultDocumentType) }
    // A null default becomes an empty string, which counts as no description for validation.
    var jobDescription by remember { mutableStateOf(defaultJobDescription ?: "") }
    var exampleText by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // Stays false until the first invalid Generate tap and is never reset to false, so after that
    // the error messages track each edit live.
    var isValidationShown by remember { mutableStateOf(false) }
    // fileName and fileBytes are set together by the picker and cleared together by the remove
    // icon. The name decides which attachment UI is shown, while the bytes feed validation and the
    // request.
    var fileName by remember { mutableStateOf<String?>(null) }
    var fileBytes by remember { mutableStateOf<ByteArray?>(null) }
    // Raised when the picked file is over the size limit; it shows the error dialog below until
    // dismissed.
    var isFileTooLarge by remember { mutableStateOf(false) }

    // The launcher allows several files but the callback keeps only the first. Reading runs in a
    // coroutine tied to this composition, so it is cancelled if the screen leaves composition.
    val filePicker = rememberFilePickerLauncher(PickerMode.Multiple, PickerType.File) { files ->
        coroutineScope.launch {
            // Only the first picked file is used
            val file = files.firstOrNull() ?: return@launch
            // Failures from readFileBytes or getFileNameOf are caught together, so a failed read
            // leaves any earlier attachment as it was.
            try {
                // The whole file is read into memory before its size is checked.
                val bytes = readFileBytes(file, context)
                // 3 MB upload limit
                if (bytes.size > 3 * 1024 * 1024) {
                    // The limit is 3 * 1024 * 1024 = 3,145,728 bytes. A file of 3,145,729 bytes
                    // lands here and shows the dialog, while one of exactly 3,145,728 bytes is
                    // accepted. Returning early keeps any earlier attachment unchanged.
                    isFileTooLarge = true
                    return@launch
                }
                // The name is resolved before the bytes are stored. If getFileNameOf throws,
                // neither value changes, so the name and bytes never come from different files.
                fileName = getFileNameOf(file, context)
                fileBytes = bytes
            } catch (e: Exception) {
                // A file that cannot be read is ignored
            }
        }
    }

    // These three values are recomputed on every recomposition, so validity always matches the
    // current fields.
    val isProfileSelected = selectedProfile != null
    // Text is trimmed first, so "   " counts as empty. An attached file satisfies this check on
    // its own, even when the text is blank.
    val hasJobDescription = jobDescription.trim().isNotEmpty() || fileBytes != null
    // Both a profile and a description source are required; the document type always has a value.
    val isFormValid = isProfileSelected && hasJobDescription

    // Dismissing clears the flag, so the dialog can appear again for the next oversized pick.
    if (isFileTooLarge) {
        ThrowableErrorDialog(
            throwable = Exception("File size exceeds the limit of 3MB."),
            onDismiss = { isFileTooLarge = false }
        )
    }

    // Collapses the toolbar as the list scrolls up and keeps it collapsed until the list returns
    // to the top. It is wired to the list through nestedScroll below.
    val scrollBehavior = TopAppBarDefaults.exitUntilCollapsedScrollBehavior(rememberTopAppBarState())

    // The overlay's loading flag is derived from generationState, so the caller controls when
    // progress covers the form.
    DocumentGenerationProgressOverlay(hasLoading(generationState), Modifier.fillMaxSize()) {
        // The transparent container lets mainBackground show through. The toolbar title uses
        // documentType.label, so it changes as soon as another type is picked.
        Scaffold(
            modifier = Modifier.mainBackground(),
            topBar = {
                CollapsingToolbar("Generate New\n${documentType.label}", true, onBackPressed, scrollBehavior, 2)
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .fillMaxSize()
                    .bottomSheetBackground()
            ) {
                // The whole form sits in one item. The LazyColumn provides scrolling and feeds
                // scroll events to the collapsing toolbar.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(scrollBehavior.nestedScrollConnection),
                    contentPadding = PaddingValues(start = 24.dp, top = 48.dp, end = 24.dp, bottom = 48.dp)
                ) {
                    item {
                        // Both the error flag and the message need isValidationShown, so an empty
                        // list shows no error until Generate has been tapped.
                        DropdownField(
                            "Select Professional Profile",
                            professionalProfiles,
                            selectedProfile,
                            { selectedProfile = it },
                            { it.title },
                            { Icon(Icons.Default.Person, contentDescription = null) },
                            isValidationShown && !isProfileSelected,
                            if (isValidationShown && !isProfileSelected) "Please select a profile" else null,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(16.dp))

                        // Offers every DocumentType entry. The selection is never null, so this
                        // field has no validation state.
                        DropdownField(
                            "Select Document Type",
                            DocumentType.entries,
                            documentType,
                            { documentType = it },
                            { it.label },
                            { Icon(Icons.Default.Info, contentDescription = null) },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(16.dp))

                        // This error also clears when a file is attached, because
                        // hasJobDescription accepts either source.
                        RoundedTextField(
                            jobDescription,
                            { jobDescription = it },
                            Modifier.fillMaxWidth(),
                            "Job description or job link",
                            singleLine = false,
                            isError = isValidationShown && !hasJobDescription,
                            errorMessage = if (isValidationShown && !hasJobDescription) "Job Description or file is required" else null
                        )
                        Spacer(modifier = Modifier.height(8.dp))

                        // With no file attached, a right-aligned attach link is shown. Otherwise a
                        // chip shows the file name and a remove icon.
                        if (fileName == null) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Spacer(modifier = Modifier.weight(1f))
                                // Tapping opens the picker; the result arrives asynchronously in
                                // the callback above.
                                Row(
                                    modifier = Modifier.clickable { filePicker.launch() },
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(
                                        painterResource(Res.drawable.attachIcon),
                                        null,
                                        Modifier.size(28.dp, 26.dp)
                                    )
                                    Text(
                                        "Attach Job Description File",
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium,
                                        textDecoration = TextDecoration.Underline,
                                        style = TextStyle(brush = horizontalGradientBrush())
                                    )
                                }
                            }
                        } else {
                            Surface(
                                modifier = Modifier.fillMaxWidth(),
                                color = MaterialTheme.colorScheme.surfaceVariant,
                                shape = RoundedCornerShape(16.dp)
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The fallback is needed because a delegated var cannot be
                                    // smart-cast, although fileName is non-null in this branch.
                                    Text(
                                        fileName ?: "",
                                        modifier = Modifier.weight(1f),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                    Icon(
                                        painterResource(Res.drawable.closeIcon),
                                        "Remove File",
                                        Modifier
                                            .size(20.dp)
                                            .clickable {
                                                // Clearing both values brings back the attach link.
                                                // It also removes the file from validation, so the
                                                // text field must then hold a description.
                                                fileName = null
                                                fileBytes = null
                                            },
                                        tint = MaterialTheme.colorScheme.error
                                    )
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))

                        // The label follows the selected document type. An empty value is still
                        // sent in the request as an empty string.
                        RoundedTextField(
                            exampleText,
                            { exampleText = it },
                            Modifier.fillMaxWidth(),
                            "${documentType.label} Example (Optional)",
                            { Icon(Icons.Default.Edit, contentDescription = null) }
                        )
                        Spacer(modifier = Modifier.height(16.dp))

                        RoundedTextField(
                            notes,
                            { notes = it },
                            Modifier.fillMaxWidth(),
                            "Additional Notes (Optional)",
                            { Icon(Icons.Default.Create, contentDescription = null) }
                        )
                        Spacer(modifier = Modifier.height(48.dp))

                        // Focus is cleared and the keyboard hidden before the check, so both
                        // outcomes dismiss the keyboard.
                        GradientButton(
                            "Generate",
                            Modifier.fillMaxWidth(),
                            onClick = {
                                focusManager.clearFocus()
                                keyboardController?.hide()
                                if (isFormValid) {
                                    // The !! runs only when isFormValid is true, and that requires
                                    // a non-null profile. The job description is sent untrimmed
                                    // and may be blank when a file is attached. fileBytes is null
                                    // when nothing is attached.
                                    onGenerateClick(
                                        GenerateProfessionalDocumentRequest(
                                            selectedProfile!!.id,
                                            jobDescription,
                                            documentType,
                                            exampleText,
                                            notes
                                        ),
                                        fileBytes
                                    )
                                } else {
                                    // Reveal the validation errors of the form
                                    isValidationShown = true
                                }
                            }
                        )
                        // Adds trailing space below the button inside the single list item.
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
            }
        }
    }
}
