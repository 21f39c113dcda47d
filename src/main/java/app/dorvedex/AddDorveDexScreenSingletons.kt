/*
 * Provides the fixed composable slots of the profile-adding screen: one snackbar renderer and
 * eight 20 dp icons drawn from the generated resources. Each public lambda only forwards to a
 * private composable, and because each is a val of an object it is one instance shared by every
 * caller, so the same reference is passed as a slot each time. The snackbar slot wires the
 * gradient snackbar's action and dismiss buttons back to the SnackbarData it receives, which is
 * what ends a pending showSnackbar call.
 */
package app.dorvedex

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.attachIcon
import app.resources.calendarIcon
import app.resources.documentNotesIcon
import app.resources.dorveDexIcon
import app.resources.headlineIcon
import app.resources.personIcon
import app.resources.profileIcon
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import ui.common.views.GradientSnackbar

object AddDorveDexScreenSingletons {
    val snackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
        AutofillSnackbar(data)
    }
    val professionalLabelLambda: @Composable () -> Unit = {
        ProfessionalLabel()
    }
    val pictureLambda: @Composable () -> Unit = {
        PictureIcon()
    }
    val headerIconLambda: @Composable () -> Unit = {
        HeaderIcon()
    }
    val dateLabelLambda: @Composable () -> Unit = {
        DateLabel()
    }
    val titleLambda: @Composable () -> Unit = {
        TitleText()
    }
    val subtitleLambda: @Composable () -> Unit = {
        SubtitleText()
    }
    val footerLambda: @Composable () -> Unit = {
        FooterText()
    }
    val attachIconLambda: @Composable () -> Unit = {
        AttachIcon()
    }

    /**
     * Every icon below is 20 dp with a null content description, so accessibility services pass
     * over it.
     */
    @Composable
    private fun HeaderIcon() {
        Icon(
            painter = painterResource(Res.drawable.headlineIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    @Composable
    private fun AttachIcon() {
        Icon(
            painter = painterResource(Res.drawable.attachIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    @Composable
    private fun DateLabel() {
        Icon(
            painter = painterResource(Res.drawable.calendarIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * Draws the person icon, the same one TitleText draws.
     */
    @Composable
    private fun SubtitleText() {
        Icon(
            painter = painterResource(Res.drawable.personIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    @Composable
    private fun PictureIcon() {
        Icon(
            painter = painterResource(Res.drawable.profileIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    @Composable
    private fun ProfessionalLabel() {
        Icon(
            painter = painterResource(Res.drawable.dorveDexIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * Shows documentNotesIcon rather than any text.
     */
    @Composable
    private fun FooterText() {
        Icon(
            painter = painterResource(Res.drawable.documentNotesIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    @Composable
    private fun TitleText() {
        Icon(
            painter = painterResource(Res.drawable.personIcon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * performAction and dismiss each resume the suspended showSnackbar call, with ActionPerformed
     * and Dismissed respectively; SnackbarAutofillCoroutine scrolls only in the first case.
     */
    @Composable
    private fun AutofillSnackbar(snackbarData: SnackbarData) {
        // Message and action label come from the same visuals of the snackbar.
        GradientSnackbar(
            message = snackbarData.visuals.message,
            actionText = snackbarData.visuals.actionLabel,
            onAction = { snackbarData.performAction() },
            onDismiss = {
                dismissAutofill(snackbarData)
            },
            withDismissAction = true
        )
    }

    /**
     * Calling dismiss on the data ends the host's current snackbar, so the next queued one can
     * appear.
     */
    private fun dismissAutofill(snackbarData: SnackbarData) {
        snackbarData.dismiss()
    }
}
