/*
 * Holds two fixed composable lambdas for the home screen: one shows a snackbar's message as a
 * dismissible GradientSnackbar, the other draws the list header text. Being object properties,
 * each lambda is created once and reused by every caller.
 */
package ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.common.views.GradientSnackbar

object HomeScreenSingletons {
    val dataContent: @Composable (SnackbarData) -> Unit = @Composable { data ->
        GradientSnackbar(
            message = data.visuals.message,
            withDismissAction = true
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
     */
    val headerContent: @Composable (LazyItemScope.() -> Unit) =
        @Composable {
            Text(
                "Your Cover Letters and Proposals",
                modifier = Modifier.padding(top = 58.dp, bottom = 28.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
}
