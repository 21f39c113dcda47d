/*
 * Wraps Android's document-picker contracts in a launcher that Compose remembers. The mode picks
 * the single or the multiple open-document contract, and both offer every MIME type. Either way,
 * the result reaches the caller as a list of content Uris. FilePickerLauncher hides which contract
 * is behind it, so callers only ever call launch().
 */
package filepicker

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/** Whether the picker returns one file or lets the user pick several. */
enum class PickerMode {
    Single,
    Multiple
}

/** Kind of file offered by the picker. */
enum class PickerType {
    File
}

/** Opens the system document picker. */
class FilePickerLauncher(private val onLaunch: () -> Unit) {
    fun launch() = onLaunch()
}

/**
 * Remembers a launcher over Android's document picker. [onResult] receives the picked files as
 * content Uris; it gets an empty list when the user cancels.
 */
@Composable
fun rememberFilePickerLauncher(
    mode: PickerMode,
    type: PickerType,
    onResult: (List<Uri>) -> Unit
): FilePickerLauncher {
    // Read through state, so a recomposition that passes a new lambda still delivers the result to
    // the latest one without registering a new launcher.
    val currentOnResult by rememberUpdatedState(onResult)
    val mimeTypes = when (type) {
        PickerType.File -> arrayOf("*/*")
    }
    return when (mode) {
        PickerMode.Single -> {
            // The single-document contract yields a null Uri on cancel, and listOfNotNull turns
            // that into an empty list.
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
                currentOnResult(listOfNotNull(uri))
            }
            // Keyed on the launcher, so the same FilePickerLauncher instance is returned on every
            // recomposition while the launcher is unchanged.
            remember(launcher) { FilePickerLauncher { launcher.launch(mimeTypes) } }
        }
        PickerMode.Multiple -> {
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
                currentOnResult(uris)
            }
            remember(launcher) { FilePickerLauncher { launcher.launch(mimeTypes) } }
        }
    }
}
