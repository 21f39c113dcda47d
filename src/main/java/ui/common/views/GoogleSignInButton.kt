/*
 * A 56dp rounded-square button showing the Google icon that runs a sign-in through a client
 * obtained from a Koin-injected SignInViewModel and hands the resulting SignInResult to the
 * caller. A click calls the remembered signIn lambda, which launches a coroutine in this
 * composable's scope and passes the client's result to the latest callback.
 */
package ui.common.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import auth.SignInViewModel
import kotlinx.coroutines.launch
import model.SignInResult
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
import proposaic.composeapp.generated.resources.Res
import app.resources.oauthGoogleIcon

@Composable
fun GoogleSignInButton(
    modifier: Modifier = Modifier,
    onGoogleSignInResult: (result: SignInResult) -> Unit
) {

    val signInViewModel: SignInViewModel = koinInject()
    // Called on every composition, but the keyless remember below captures only the client and
    // scope from the first composition.
    val signInClient = signInViewModel.rememberSignInClient()
    // This scope is cancelled when the button leaves the composition, so a pending sign-in is
    // dropped and its result is never delivered.
    val coroutineScope = rememberCoroutineScope()
    // Always the callback of the latest composition, so a result reaches the parent's current state.
    val currentOnResult by rememberUpdatedState(onGoogleSignInResult)
    // Remembered once; runs the sign-in flow and reports its result
    val signIn: () -> Unit = remember {
        {
            // Each click launches its own coroutine in the composition-bound scope.
            coroutineScope.launch {
                currentOnResult(signInClient.signIn())
            }
        }
    }
    
    // Size comes after the caller's modifier, and clip comes before background and clickable, so
    // the surface fill and the click ripple both follow the 15dp corners.
    Box(
        modifier = modifier
            .size(56.dp)
            .clip(RoundedCornerShape(15.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable {
                signIn()
            }, contentAlignment = Alignment.Center
    ) {
        // A 30dp icon centred in the 56dp box leaves a 13dp margin on each side. Accessibility
        // services read the content description.
        Image(
            painter = painterResource(Res.drawable.oauthGoogleIcon),
            contentDescription = "Sign In with Google",
            modifier = Modifier.size(30.dp)
        )
    }
}
